/* Stand-in for the framework's MolExporter: writes molecules as SMILES, CXSMILES (":u" unique), SMARTS, molfile, SDF (":-a" Kekulé form, ":a" aromatic) or MRV, to a stream or a string; CDK writes SMILES and molfiles, MRV is written here. */
package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.MProduct;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.MDLV3000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class MolExporter implements Closeable {

    private static final String MRV_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cml>\n";
    private static final String MRV_TAIL = "</cml>\n";

    private final OutputStream out;
    private final String format;
    private boolean mrvStarted;

    public MolExporter(OutputStream os, String format) throws MolExportException {
        this.out = os;
        this.format = format;
        checkFormat(format);
    }

    private static void checkFormat(String fmt) throws MolExportException {
        String f = MolImporter.formatName(fmt);
        // Only these eight format names pass, and any other format name throws here, whereas the
        // framework's exporter also writes formats such as PDB and XYZ.
        if (f == null || !f.matches("smiles|smi|cxsmiles|smarts|mol|sdf|sd|mrv")) {
            throw new MolExportException("Unsupported export format: " + fmt);
        }
    }

    /** Writes one molecule: a line, a molfile, an SDF record, or one more document of the MRV file. */
    public boolean write(Molecule mol) throws IOException {
        String f = MolImporter.formatName(format);
        String s;
        if (f.equals("mrv")) {
            s = exportToFormat(mol, format);
            s = s.substring(MRV_HEAD.length(), s.length() - MRV_TAIL.length());
            if (!mrvStarted) {
                s = MRV_HEAD + s;
                mrvStarted = true;
            }
        } else {
            s = exportToFormat(mol, format);
            if (f.startsWith("smi") || f.startsWith("cxsmi") || f.equals("smarts")) {
                s = s + "\n";
            }
        }
        out.write(s.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** Whether the format stores coordinates, so that molecules without them are worth cleaning first. */
    public boolean isCleanable() {
        String f = MolImporter.formatName(format);
        return !f.startsWith("smi") && !f.equals("smarts");
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        if (mrvStarted) {
            out.write(MRV_TAIL.getBytes(StandardCharsets.UTF_8));
            mrvStarted = false;
        }
        out.flush();
        if (out != System.out && out != System.err) {
            out.close();
        }
    }

    /** Closes the exporter; the flags argument is accepted as given. */
    public void close(int flags) throws IOException {
        close();
    }

    /** The molecule as text in the given format; throws IOException if it cannot be written. */
    public static String exportToFormat(MProduct product, String fmt) throws IOException {
        if (!(product instanceof Molecule)) {
            throw new MolExportException("Cannot export " + product);
        }
        Molecule mol = (Molecule) product;
        checkFormat(fmt);
        String f = MolImporter.formatName(fmt);
        String opts = fmt.indexOf(':') >= 0 ? fmt.substring(fmt.indexOf(':') + 1) : "";
        boolean kekule = opts.contains("-a");
        boolean arom = !kekule && opts.replace("-a", "").contains("a");
        if (kekule || arom) {
            mol = mol.clone();
            if (kekule) {
                mol.dearomatize();
            } else {
                mol.aromatize();
            }
        }
        try {
            switch (f) {
                case "smiles":
                case "smi":
                    return smiles(mol, SmiFlavor.Isomeric, opts.contains("u"));
                case "cxsmiles":
                    int flavor = SmiFlavor.Isomeric | SmiFlavor.CxSmiles;
                    if (!opts.contains("u") && mol.getDim() > 0) {
                        flavor |= SmiFlavor.CxCoordinates;
                    }
                    return smiles(mol, flavor, opts.contains("u"));
                case "smarts":
                    return mol.getQuerySmarts() != null ? mol.getQuerySmarts() : smiles(mol, SmiFlavor.Isomeric, false);
                case "mol":
                    return molBlock(mol);
                case "sdf":
                case "sd":
                    return sdfRecord(mol);
                default:
                    return mrv(mol);
            }
        } catch (CDKException | RuntimeException e) {
            throw new MolExportException("Cannot export to " + fmt + ": " + e.getMessage(), e);
        }
    }

    /** Like exportToFormat, but an export failure is thrown unchecked. */
    public static String toFormat(Molecule mol, String fmt) {
        try {
            return exportToFormat(mol, fmt);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static String smiles(Molecule mol, int flavor, boolean unique) throws CDKException {
        IAtomContainer ac = CdkMolecules.toCdk(mol);
        CdkMolecules.kekulizeIfNeeded(ac);
        if (unique) {
            canonicalOrder(ac);
        }
        boolean aromatic = false;
        for (MolBond b : mol.bonds()) {
            aromatic |= b.getType() == MolBond.AROMATIC;
        }
        if (aromatic) {
            flavor |= SmiFlavor.UseAromaticSymbols;
        }
        return new SmilesGenerator(flavor).create(ac);
    }

    /**
     * Puts the atoms and bonds of the copy into canonical order (CDK's canonical labelling of the
     * constitution, atoms alike in it told apart by their CIP labels, so that both drawings of a
     * meso form give one order), so that the SMILES written from it is unique; stereo is kept, as
     * it refers to atoms, not to their places.
     */
    private static void canonicalOrder(IAtomContainer ac) {
        int[][] g = GraphUtil.toAdjList(ac);
        long[] basic = Canon.basicInvariants(ac, g);
        CIPTool.label(ac);
        long[] labels = Canon.label(ac, g, Comparator.<IAtom>comparingLong(a -> basic[ac.indexOf(a)])
                .thenComparing(a -> String.valueOf(a.<String>getProperty(CDKConstants.CIP_DESCRIPTOR))));
        Integer[] idx = new Integer[ac.getAtomCount()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = i;
        }
        Arrays.sort(idx, Comparator.comparingLong(i -> labels[i]));
        IAtom[] atoms = new IAtom[idx.length];
        for (int i = 0; i < idx.length; i++) {
            atoms[i] = ac.getAtom(idx[i]);
        }
        ac.setAtoms(atoms);
        IBond[] bonds = new IBond[ac.getBondCount()];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = ac.getBond(i);
        }
        Arrays.sort(bonds, Comparator.<IBond>comparingInt(b -> Math.min(ac.indexOf(b.getBegin()), ac.indexOf(b.getEnd())))
                .thenComparingInt(b -> Math.max(ac.indexOf(b.getBegin()), ac.indexOf(b.getEnd()))));
        ac.setBonds(bonds);
    }

    private static String molBlock(Molecule mol) throws CDKException, IOException {
        IAtomContainer ac = CdkMolecules.toCdk(mol);
        CdkMolecules.kekulizeIfNeeded(ac);
        if (mol.getDim() == 0 && ac.stereoElements().iterator().hasNext()) {
            // Stereo needs wedges, and wedges need coordinates: lay out the copy.
            new StructureDiagramGenerator().generateCoordinates(ac);
        } else {
            CdkMolecules.wedgesFromParities(mol, ac);
        }
        StringWriter sw = new StringWriter();
        if (ac.getAtomCount() > 999 || ac.getBondCount() > 999 || !v2000Stereo(mol)) {
            try (MDLV3000Writer w = new MDLV3000Writer(sw)) {
                w.write(ac);
            }
        } else {
            try (MDLV2000Writer w = new MDLV2000Writer(sw)) {
                w.getSetting(MDLV2000Writer.OptWriteAromaticBondTypes).setSetting("true");
                w.write(ac);
            }
        }
        return sw.toString();
    }

    /**
     * Whether V2000's chiral flag can hold the stereo groups: all centres absolute, or all in
     * the first AND group. Other enhanced stereo needs V3000.
     */
    private static boolean v2000Stereo(Molecule mol) {
        java.util.Set<Integer> groups = new java.util.HashSet<>();
        for (MolAtom a : mol.atoms()) {
            if (a.getParity() == 1 || a.getParity() == 2) {
                int t = a.getStereoGroupType();
                groups.add(t == 2 || t == 3 ? t * 1000 + a.getStereoGroupNumber() : 1);
            }
        }
        return groups.size() <= 1 && (groups.isEmpty() || groups.contains(1) || groups.contains(3001));
    }

    private static String sdfRecord(Molecule mol) throws CDKException, IOException {
        StringBuilder sb = new StringBuilder(molBlock(mol));
        for (String key : mol.properties().getKeys()) {
            String v = mol.getProperty(key);
            sb.append("> <").append(key).append(">\n").append(v == null ? "" : v).append("\n\n");
        }
        return sb.append("$$$$\n").toString();
    }

    /** An MRV document of one molecule: atoms, bonds, coordinates, charges, isotopes, map numbers, name and properties. */
    private static String mrv(Molecule mol) {
        StringBuilder sb = new StringBuilder();
        sb.append(MRV_HEAD).append("<MDocument><MChemicalStruct>\n");
        sb.append("<molecule molID=\"m1\"");
        if (!mol.getName().isEmpty()) {
            sb.append(" title=\"").append(xml(mol.getName())).append('"');
        }
        sb.append(">\n");
        if (mol.getPropertyCount() > 0) {
            sb.append("<propertyList>\n");
            for (String key : mol.properties().getKeys()) {
                String v = mol.getProperty(key);
                sb.append("<property dictRef=\"").append(xml(key)).append("\" title=\"").append(xml(key))
                        .append("\"><scalar>").append(xml(v == null ? "" : v)).append("</scalar></property>\n");
            }
            sb.append("</propertyList>\n");
        }
        if (mol.getAtomCount() > 0) {
            sb.append("<atomArray>\n");
            for (int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom a = mol.getAtom(i);
                sb.append("<atom id=\"a").append(i + 1).append("\" elementType=\"")
                        .append(a.isPseudo() ? "R" : MolAtom.symbolOf(a.getAtno())).append('"');
                if (a.isPseudo() && a.getAliasstr() != null) {
                    sb.append(" mrvAlias=\"").append(xml(a.getAliasstr())).append('"');
                }
                if (mol.getDim() == 3) {
                    sb.append(" x3=\"").append(a.getX()).append("\" y3=\"").append(a.getY())
                            .append("\" z3=\"").append(a.getZ()).append('"');
                } else if (mol.getDim() == 2) {
                    sb.append(" x2=\"").append(a.getX()).append("\" y2=\"").append(a.getY()).append('"');
                }
                if (a.getCharge() != 0) {
                    sb.append(" formalCharge=\"").append(a.getCharge()).append('"');
                }
                if (a.getMassno() != 0) {
                    sb.append(" isotope=\"").append(a.getMassno()).append('"');
                }
                if (a.getAtomMap() != 0) {
                    sb.append(" mrvMap=\"").append(a.getAtomMap()).append('"');
                }
                if (a.getImplicitHcount() != CdkMolecules.modelImplicitHcount(a)) {
                    sb.append(" hydrogenCount=\"").append(a.getImplicitHcount()).append('"');
                }
                sb.append("/>\n");
            }
            sb.append("</atomArray>\n");
        }
        if (mol.getBondCount() > 0) {
            sb.append("<bondArray>\n");
            for (int k = 0; k < mol.getBondCount(); k++) {
                MolBond b = mol.getBond(k);
                sb.append("<bond id=\"b").append(k + 1).append("\" atomRefs2=\"a")
                        .append(mol.indexOf(b.getAtom1()) + 1).append(" a").append(mol.indexOf(b.getAtom2()) + 1)
                        .append("\" order=\"").append(b.getType() == MolBond.AROMATIC ? "A" : String.valueOf(b.getType()))
                        .append('"');
                int w = b.getFlags() & MolBond.STEREO1_MASK;
                if (w == MolBond.UP || w == MolBond.DOWN) {
                    sb.append("><bondStereo>").append(w == MolBond.UP ? "W" : "H").append("</bondStereo></bond>\n");
                } else {
                    sb.append("/>\n");
                }
            }
            sb.append("</bondArray>\n");
        }
        sb.append("</molecule>\n</MChemicalStruct></MDocument>\n").append(MRV_TAIL);
        return sb.toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
