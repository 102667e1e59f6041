/* Stand-in for the framework's MolImporter: reads molecules one by one from files, URLs, streams and strings in SMILES, CXSMILES, SMARTS, molfile, SDF, MDL RGfile and MRV (format given by name or found from the content); CDK parses SMILES and molfiles, MRV is read here. */
package beldetia.formats;

import beldetia.struc.CdkMolecules;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.IChemObjectReader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.io.RGroupQueryReader;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MolImporter implements Closeable {

    private final BufferedReader in;
    private final String fileName;
    private String format;
    private final Deque<Molecule> pending = new ArrayDeque<>();
    private boolean xmlRead;

    /** Opens a file or URL; the format is found from the content. */
    public MolImporter(String fileName) throws MolFormatException {
        this(fileName, null);
    }

    /** Opens a file or URL in the given format (null: found from the content). */
    public MolImporter(String fileName, String opts) throws MolFormatException {
        this.fileName = fileName;
        try {
            InputStream is = MFileFormatUtil.isURL(fileName) ? new URL(fileName).openStream()
                    : new FileInputStream(fileName);
            in = reader(is);
        } catch (IOException e) {
            throw new MolFormatException("Cannot open " + fileName + ": " + e.getMessage(), e);
        }
        format = formatName(opts);
    }

    public MolImporter(InputStream is) {
        this(is, null);
    }

    public MolImporter(InputStream is, String opts) {
        fileName = null;
        in = reader(is);
        format = formatName(opts);
    }

    private static BufferedReader reader(InputStream is) {
        return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
    }

    /** The format name of an options string such as "sdf" or "smiles:..." (null if none). */
    static String formatName(String opts) {
        if (opts == null || opts.trim().isEmpty()) {
            return null;
        }
        String f = opts.trim().toLowerCase();
        int colon = f.indexOf(':');
        if (colon >= 0) {
            f = f.substring(0, colon);
        }
        return f.isEmpty() ? null : f;
    }

    /** The name of the file read, null when reading a stream. */
    public String getFileName() {
        return fileName;
    }

    /**
     * Reads the next molecule; null at the end of the input. A record that cannot be parsed
     * throws MolFormatException, and the next call goes on with the next record.
     */
    public Molecule read() throws IOException {
        if (format == null) {
            format = detect();
            if (format == null) {
                return null;
            }
        }
        switch (format) {
            case "smiles":
            case "smi":
            case "cxsmiles":
            case "cxsmarts":
            case "smarts":
                return readLine();
            case "mol":
            case "sdf":
            case "sd":
                return readSdfRecord();
            case "mrv":
            case "cml":
                return readMrv();
            case "rgf":
                return readRgfile();
            default:
                // Any format not listed here throws MolFormatException in this stub, whereas the
                // framework's importer also reads formats such as PDB and XYZ.
                throw new MolFormatException("Unsupported format: " + format);
        }
    }

    /** Finds the format from the first non-blank lines (null if the input is empty). */
    private String detect() throws IOException {
        in.mark(1 << 16);
        String[] lines = new String[5];
        int n = 0;
        String first = null;
        String line;
        while (n < 5 && (line = in.readLine()) != null) {
            if (first == null && line.trim().isEmpty()) {
                continue;
            }
            if (first == null) {
                first = line;
            }
            lines[n++] = line;
        }
        in.reset();
        if (first == null) {
            return null;
        }
        String t = first.trim();
        if (t.startsWith("$MDL")) {
            return "rgf";
        }
        if (t.startsWith("<")) {
            return "mrv";
        }
        for (int i = 0; i < n; i++) {
            if (lines[i].contains("V2000") || lines[i].contains("V3000") || lines[i].startsWith("M  END")
                    || lines[i].startsWith("$$$$")) {
                return "sdf";
            }
        }
        // Any content that is not an RGfile, XML or molfile is taken as SMILES in this stub,
        // whereas the framework's format recognition tells many more formats apart.
        return "smiles";
    }

    private Molecule readLine() throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                return null;
            }
        } while (line.trim().isEmpty());
        return parseLine(line.trim(), format);
    }

    /** Parses one line of SMILES, CXSMILES or SMARTS; the text after the structure is the name. */
    static Molecule parseLine(String line, String format) throws MolFormatException {
        if (format.equals("smarts") || format.equals("cxsmarts")) {
            QueryAtomContainer q = new QueryAtomContainer(CdkMolecules.builder());
            String smarts = line.split("\\s+")[0];
            if (!Smarts.parse(q, smarts)) {
                throw new MolFormatException("Invalid SMARTS \"" + smarts + "\": " + Smarts.getLastErrorMesg());
            }
            return CdkMolecules.fromQuery(q, smarts);
        }
        try {
            SmilesParser sp = new SmilesParser(CdkMolecules.builder());
            sp.kekulise(false);
            IAtomContainer ac = sp.parseSmiles(line);
            return CdkMolecules.fromCdk(ac);
        } catch (CDKException | RuntimeException e) {
            throw new MolFormatException("Invalid SMILES \"" + line + "\": " + e.getMessage(), e);
        }
    }

    private Molecule readSdfRecord() throws IOException {
        StringBuilder mol = new StringBuilder();
        Map<String, String> data = new java.util.LinkedHashMap<>();
        String line;
        boolean any = false;
        boolean molDone = false;
        String key = null;
        StringBuilder value = null;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("$$$$")) {
                break;
            }
            any = true;
            if (!molDone) {
                mol.append(line).append('\n');
                if (line.startsWith("M  END")) {
                    molDone = true;
                }
            } else if (line.startsWith(">")) {
                if (key != null) {
                    data.put(key, value.toString());
                }
                int a = line.indexOf('<');
                int b = line.indexOf('>', a + 1);
                key = a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(1).trim();
                value = null;
            } else if (key != null) {
                if (line.isEmpty()) {
                    data.put(key, value == null ? "" : value.toString());
                    key = null;
                } else {
                    value = value == null ? new StringBuilder(line) : value.append('\n').append(line);
                }
            }
        }
        if (key != null) {
            data.put(key, value == null ? "" : value.toString());
        }
        if (!any || mol.toString().trim().isEmpty()) {
            return null;
        }
        Molecule m = parseMolBlock(mol.toString());
        for (Map.Entry<String, String> e : data.entrySet()) {
            m.setProperty(e.getKey(), e.getValue());
        }
        return m;
    }

    /**
     * Reads an MDL RGfile (up to its "$END MOL" line) with CDK: the molecule is the root
     * structure, R-group atoms as pseudo atoms "R1", "R2", ..., and keeps the RGfile's text.
     */
    private Molecule readRgfile() throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            if (sb.length() == 0 && line.trim().isEmpty()) {
                continue;
            }
            sb.append(line).append('\n');
            if (line.startsWith("$END MOL")) {
                break;
            }
        }
        if (sb.length() == 0) {
            return null;
        }
        try (RGroupQueryReader r = new RGroupQueryReader(new StringReader(sb.toString()))) {
            RGroupQuery q = r.read(new RGroupQuery(CdkMolecules.builder()));
            IAtomContainer root = q.getRootStructure();
            for (org.openscience.cdk.interfaces.IAtom a : root.atoms()) {
                a.setImplicitHydrogenCount(null);
            }
            Molecule m = CdkMolecules.fromCdk(root);
            m.setRgfile(sb.toString());
            return m;
        } catch (CDKException | RuntimeException e) {
            throw new MolFormatException("Cannot read RGfile: " + e.getMessage(), e);
        }
    }

    /** Parses a molfile (V2000 or V3000) with CDK. */
    static Molecule parseMolBlock(String block) throws MolFormatException {
        if (!block.contains("M  END")) {
            throw new MolFormatException("Not a molfile: no \"M  END\" line");
        }
        try {
            IAtomContainer ac;
            if (block.contains("V3000")) {
                try (MDLV3000Reader r = new MDLV3000Reader(new StringReader(block), IChemObjectReader.Mode.RELAXED)) {
                    ac = r.read(CdkMolecules.builder().newAtomContainer());
                }
            } else {
                try (MDLV2000Reader r = new MDLV2000Reader(new StringReader(block), IChemObjectReader.Mode.RELAXED)) {
                    ac = r.read(CdkMolecules.builder().newAtomContainer());
                }
            }
            if (ac == null) {
                throw new MolFormatException("Cannot read molfile");
            }
            return CdkMolecules.fromCdk(ac);
        } catch (CDKException | IOException | RuntimeException e) {
            throw new MolFormatException("Cannot read molfile: " + e.getMessage(), e);
        }
    }

    private Molecule readMrv() throws IOException {
        if (!xmlRead) {
            xmlRead = true;
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            pending.addAll(parseMrv(sb.toString()));
        }
        return pending.poll();
    }

    /** Reads the molecules of an MRV document: atoms, bonds, coordinates, charges, isotopes, names and properties. */
    static java.util.List<Molecule> parseMrv(String xml) throws MolFormatException {
        java.util.List<Molecule> out = new java.util.ArrayList<>();
        if (xml.trim().isEmpty()) {
            return out;
        }
        org.w3c.dom.Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new MolFormatException("Cannot read MRV: " + e.getMessage(), e);
        }
        NodeList mols = doc.getElementsByTagName("molecule");
        for (int i = 0; i < mols.getLength(); i++) {
            Element me = (Element) mols.item(i);
            if (hasAncestor(me, "molecule")) {
                continue;
            }
            out.add(mrvMolecule(me));
        }
        return out;
    }

    private static boolean hasAncestor(Node n, String name) {
        for (Node p = n.getParentNode(); p != null; p = p.getParentNode()) {
            if (name.equals(p.getNodeName())) {
                return true;
            }
        }
        return false;
    }

    private static Element child(Element e, String name) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && name.equals(c.getNodeName())) {
                return (Element) c;
            }
        }
        return null;
    }

    private static java.util.List<Element> children(Element e, String name) {
        java.util.List<Element> l = new java.util.ArrayList<>();
        if (e != null) {
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element && name.equals(c.getNodeName())) {
                    l.add((Element) c);
                }
            }
        }
        return l;
    }

    private static Molecule mrvMolecule(Element me) throws MolFormatException {
        Molecule m = new Molecule();
        m.setName(me.getAttribute("title"));
        Map<String, MolAtom> ids = new HashMap<>();
        Element aa = child(me, "atomArray");
        int dim = 0;
        if (aa != null) {
            java.util.List<Map<String, String>> atoms = new java.util.ArrayList<>();
            if (aa.hasAttribute("elementType")) {
                // Array form: each attribute holds one value per atom, separated by spaces.
                String[] el = aa.getAttribute("elementType").trim().split("\\s+");
                for (int i = 0; i < el.length; i++) {
                    atoms.add(new HashMap<>());
                }
                for (int k = 0; k < aa.getAttributes().getLength(); k++) {
                    Node at = aa.getAttributes().item(k);
                    String[] v = at.getNodeValue().trim().split("\\s+");
                    for (int i = 0; i < el.length && i < v.length; i++) {
                        atoms.get(i).put(at.getNodeName().equals("atomID") ? "id" : at.getNodeName(), v[i]);
                    }
                }
            } else {
                for (Element ae : children(aa, "atom")) {
                    Map<String, String> a = new HashMap<>();
                    for (int k = 0; k < ae.getAttributes().getLength(); k++) {
                        Node at = ae.getAttributes().item(k);
                        a.put(at.getNodeName(), at.getNodeValue());
                    }
                    atoms.add(a);
                }
            }
            for (Map<String, String> a : atoms) {
                String el = a.getOrDefault("elementType", "");
                int z = MolAtom.numOf(el);
                MolAtom atom;
                if (z == 0) {
                    atom = CdkMolecules.pseudoAtom(a.containsKey("mrvAlias") ? a.get("mrvAlias") : el);
                } else {
                    atom = new MolAtom(z);
                }
                try {
                    if (a.containsKey("x3")) {
                        atom.setXYZ(num(a, "x3"), num(a, "y3"), num(a, "z3"));
                        dim = 3;
                    } else if (a.containsKey("x2")) {
                        atom.setXYZ(num(a, "x2"), num(a, "y2"), 0);
                        dim = Math.max(dim, 2);
                    }
                    atom.setCharge((int) num(a, "formalCharge"));
                    atom.setMassno((int) num(a, "isotope"));
                    atom.setAtomMap((int) num(a, "mrvMap"));
                    if (a.containsKey("hydrogenCount")) {
                        atom.setImplicitHcount((int) num(a, "hydrogenCount"));
                    }
                } catch (NumberFormatException e) {
                    throw new MolFormatException("Bad MRV atom value: " + e.getMessage(), e);
                }
                m.add(atom);
                ids.put(a.getOrDefault("id", "a" + m.getAtomCount()), atom);
            }
        }
        m.setDim(dim);
        for (Element be : children(child(me, "bondArray"), "bond")) {
            String[] refs = be.getAttribute("atomRefs2").trim().split("\\s+");
            MolAtom a1 = refs.length == 2 ? ids.get(refs[0]) : null;
            MolAtom a2 = refs.length == 2 ? ids.get(refs[1]) : null;
            if (a1 == null || a2 == null) {
                throw new MolFormatException("Bad MRV bond: " + be.getAttribute("atomRefs2"));
            }
            String o = be.getAttribute("order");
            int type = "A".equalsIgnoreCase(o) ? MolBond.AROMATIC : o.isEmpty() ? 1 : Integer.parseInt(o);
            MolBond b = new MolBond(a1, a2, type);
            Element st = child(be, "bondStereo");
            if (st != null) {
                String s = st.getTextContent().trim();
                b.setFlags("W".equals(s) ? MolBond.UP : "H".equals(s) ? MolBond.DOWN : 0, MolBond.STEREO1_MASK);
            }
            m.add(b);
        }
        for (Element pl : children(me, "propertyList")) {
            for (Element p : children(pl, "property")) {
                String key = p.hasAttribute("title") ? p.getAttribute("title") : p.getAttribute("dictRef");
                Element sc = child(p, "scalar");
                m.setProperty(key, sc == null ? p.getTextContent() : sc.getTextContent());
            }
        }
        CdkMolecules.perceiveStereo(m);
        return m;
    }

    private static double num(Map<String, String> a, String key) {
        String v = a.get(key);
        return v == null || v.equals("0") || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    public void close() throws IOException {
        in.close();
    }

    /** Reads the first molecule of the text, the format found from the content. */
    public static Molecule importMol(String src) throws MolFormatException {
        return importMol(src, null);
    }

    /** Reads the first molecule of the text in the given format (null: found from the content). */
    public static Molecule importMol(String src, String opts) throws MolFormatException {
        if (src == null) {
            throw new MolFormatException("No input");
        }
        MolImporter mi = new MolImporter(new ByteArrayInputStream(src.getBytes(StandardCharsets.UTF_8)), opts);
        Molecule m;
        try {
            m = mi.read();
        } catch (MolFormatException e) {
            throw e;
        } catch (IOException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
        if (m == null) {
            throw new MolFormatException("No molecule in the input");
        }
        return m;
    }
}
