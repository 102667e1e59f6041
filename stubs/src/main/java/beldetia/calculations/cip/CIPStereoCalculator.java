/* Stand-in for the framework's CIPStereoCalculator: finds the stereocentres and stereo double bonds of a molecule (CDK's Stereocenters) and labels them by CDK's CIP rules (R/S, E/Z), or UNKNOWN/WIGGLY where the molecule leaves them unspecified. */
package beldetia.calculations.cip;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.CdkMolecules;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.stereo.Stereocenters;

public final class CIPStereoCalculator {

    /** Double bonds in rings smaller than this cannot be trans, so they are no stereo bonds. */
    private static final int MIN_STEREO_RING = 8;

    private CIPStereoCalculator() {
    }

    /**
     * The CIP stereo descriptors of the molecule: tetrahedral centres in atom order, then double
     * bonds in bond order, then allene axes. A centre or bond with a parity or cis/trans flag gets
     * the CIP label CDK gives it (none if CDK finds its ligands alike); one without gets WIGGLY if
     * a wavy bond starts at it (or a double bond is crossed), UNKNOWN otherwise. Atom indexes are
     * those of the molecule.
     *
     * @param mol the molecule
     * @param flag accepted as the callers pass it; it changes nothing here
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(Molecule mol, boolean flag) {
        IAtomContainer ac = CdkMolecules.toCdk(mol);
        try {
            CdkMolecules.kekulizeIfNeeded(ac);
        } catch (CDKException e) {
            // CIP ranking then sees aromatic bonds as single; the centres are still found.
        }
        Map<IAtom, ITetrahedralChirality> centres = new HashMap<>();
        Map<IBond, IDoubleBondStereochemistry> doubleBonds = new HashMap<>();
        for (IStereoElement<?, ?> se : ac.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                centres.put(((ITetrahedralChirality) se).getChiralAtom(), (ITetrahedralChirality) se);
            } else if (se instanceof IDoubleBondStereochemistry) {
                doubleBonds.put(((IDoubleBondStereochemistry) se).getStereoBond(), (IDoubleBondStereochemistry) se);
            }
        }
        Stereocenters sc = Stereocenters.of(ac);
        Cycles.markRingAtomsAndBonds(ac);
        List<CIPStereoDescriptorIface> out = new ArrayList<>();
        for (int i = 0; i < ac.getAtomCount(); i++) {
            if (sc.elementType(i) != Stereocenters.Type.Tetracoordinate || !sc.isStereocenter(i)) {
                continue;
            }
            MolAtom a = mol.getAtom(i);
            ITetrahedralChirality tc = centres.get(ac.getAtom(i));
            TetrahedralStereoIUPACValue value;
            if (tc != null) {
                CIPTool.CIP_CHIRALITY c = CIPTool.getCIPChirality(ac, tc);
                if (c == CIPTool.CIP_CHIRALITY.NONE) {
                    continue;
                }
                value = c == CIPTool.CIP_CHIRALITY.R ? TetrahedralStereoIUPACValue.R : TetrahedralStereoIUPACValue.S;
            } else {
                value = wavyFrom(a) ? TetrahedralStereoIUPACValue.WIGGLY : TetrahedralStereoIUPACValue.UNKNOWN;
            }
            out.add(new Descriptor(CIPStereoDescriptorIface.Type.TETRAHEDRAL, value,
                    new StereoActivePart(i, ligands(mol, a, null))));
        }
        for (int k = 0; k < ac.getBondCount(); k++) {
            IBond cb = ac.getBond(k);
            MolBond b = mol.getBond(k);
            int i = ac.indexOf(cb.getBegin());
            int j = ac.indexOf(cb.getEnd());
            if (cb.getOrder() != IBond.Order.DOUBLE || b.getType() == MolBond.AROMATIC
                    || sc.elementType(i) != Stereocenters.Type.Tricoordinate
                    || sc.elementType(j) != Stereocenters.Type.Tricoordinate
                    || !sc.isStereocenter(i) || !sc.isStereocenter(j) || inSmallRing(cb)) {
                continue;
            }
            MolAtom a1 = mol.getAtom(i);
            MolAtom a2 = mol.getAtom(j);
            IDoubleBondStereochemistry db = doubleBonds.get(cb);
            CisTransStereoIUPACValue value;
            if (db != null) {
                CIPTool.CIP_CHIRALITY c = CIPTool.getCIPChirality(ac, db);
                if (c == CIPTool.CIP_CHIRALITY.NONE) {
                    continue;
                }
                value = c == CIPTool.CIP_CHIRALITY.E ? CisTransStereoIUPACValue.E : CisTransStereoIUPACValue.Z;
            } else if ((b.getFlags() & MolBond.CTUMASK) == MolBond.CTUNSPEC || wavyFrom(a1) || wavyFrom(a2)) {
                value = CisTransStereoIUPACValue.WIGGLY;
            } else {
                value = CisTransStereoIUPACValue.UNKNOWN;
            }
            out.add(new Descriptor(CIPStereoDescriptorIface.Type.CISTRANS, value,
                    new StereoActivePart(i, ligands(mol, a1, a2)), new StereoActivePart(j, ligands(mol, a2, a1))));
        }
        for (int i = 0; i < ac.getAtomCount(); i++) {
            if (sc.elementType(i) != Stereocenters.Type.Bicoordinate || !sc.isStereocenter(i)) {
                continue;
            }
            // An allene's axis: the stand-in molecule holds no axial configuration, so it is unspecified.
            MolAtom c = mol.getAtom(i);
            MolAtom e1 = c.getLigand(0);
            MolAtom e2 = c.getLigand(1);
            AxialStereoIUPACValue value = wavyFrom(e1) || wavyFrom(e2) ? AxialStereoIUPACValue.WIGGLY
                    : AxialStereoIUPACValue.UNKNOWN;
            out.add(new Descriptor(CIPStereoDescriptorIface.Type.AXIAL, value,
                    new StereoActivePart(mol.indexOf(e1), ligands(mol, e1, c)),
                    new StereoActivePart(mol.indexOf(e2), ligands(mol, e2, c))));
        }
        return out;
    }

    /** Whether a wavy (either) bond starts at the atom. */
    private static boolean wavyFrom(MolAtom a) {
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond b = a.getBond(k);
            if (b.getAtom1() == a && (b.getFlags() & MolBond.STEREO1_MASK) == MolBond.WAVY) {
                return true;
            }
        }
        return false;
    }

    /** The indexes of the atom's neighbours other than the given one, ascending. */
    private static int[] ligands(Molecule mol, MolAtom a, MolAtom except) {
        List<Integer> l = new ArrayList<>();
        for (int k = 0; k < a.getBondCount(); k++) {
            if (a.getLigand(k) != except) {
                l.add(mol.indexOf(a.getLigand(k)));
            }
        }
        return l.stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    /** Whether the bond is in a ring smaller than MIN_STEREO_RING (CDK marks the ring bonds first). */
    private static boolean inSmallRing(IBond b) {
        if (!b.isInRing()) {
            return false;
        }
        int size = Cycles.smallRingSize(b, MIN_STEREO_RING - 1);
        return size > 0;
    }

    /** One descriptor as found. */
    private static final class Descriptor implements CIPStereoDescriptorIface {

        private final Type type;
        private final CIPValue value;
        private final StereoActivePart[] parts;

        Descriptor(Type type, CIPValue value, StereoActivePart... parts) {
            this.type = type;
            this.value = value;
            this.parts = parts;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public CIPValue getStereoValue() {
            return value;
        }

        @Override
        public StereoActivePart[] getStereoActiveParts() {
            return parts.clone();
        }

        @Override
        public String toString() {
            return type + " " + value;
        }
    }
}
