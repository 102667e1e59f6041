/* Stand-in for the framework's Clean3D: 3D coordinates by CDK's model builder (on a copy with explicit hydrogens) with ring systems with aromatic bonds laid flat, the stereo of the molecule restored where the built geometry lost it; the plain steric energy of ConformerSearch of that geometry is stored in the "Energy" property ("CLEAN3D_FAILED" on failure). */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.CdkStructures;
import beldetia.marvin.calculations.ConformerSearch;
import beldetia.struc.CdkMolecules;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import javax.vecmath.Point3d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Clean3D {

    /** The property holding the energy after a 3D clean. */
    static final String ENERGY = "Energy";

    /** The value of the energy property when the clean failed. */
    static final String FAILED = "CLEAN3D_FAILED";

    /** Distance in x between fragments (A). */
    private static final double FRAGMENT_GAP = 4.0;

    /**
     * Gives the molecule 3D coordinates that keep its parities and cis/trans flags, and sets its
     * "Energy" property (kcal/mol, the steric energy of ConformerSearch). The options are accepted
     * as the callers pass them; the stand-in has one setting.
     *
     * @return 0 on success, 1 if no geometry with the molecule's stereo was found (the energy
     *         property is then "CLEAN3D_FAILED" and the coordinates are left as they were)
     */
    public int optimization3D(Molecule mol, String opts, MProgressMonitor monitor) {
        int n = mol.getAtomCount();
        try {
            IAtomContainer ac = CdkMolecules.toCdk(mol);
            ac.setStereoElements(new java.util.ArrayList<>());
            CdkMolecules.kekulizeIfNeeded(ac);
            AtomContainerManipulator.convertImplicitToExplicitHydrogens(ac);
            for (IAtom a : ac.atoms()) {
                a.setPoint2d(null);
                a.setPoint3d(null);
            }
            build(ac);
            if (!restoreStereo(mol, ac)) {
                mol.setProperty(ENERGY, FAILED);
                return 1;
            }
            double energy = ConformerSearch.energy(ac);
            for (int i = 0; i < n; i++) {
                Point3d p = ac.getAtom(i).getPoint3d();
                mol.getAtom(i).setXYZ(p.x, p.y, p.z);
            }
            mol.setDim(3);
            mol.setProperty(ENERGY, String.format(Locale.ROOT, "%.4f", energy));
            return 0;
        } catch (CDKException | RuntimeException e) {
            mol.setProperty(ENERGY, FAILED);
            return 1;
        }
    }

    /**
     * Builds each connected fragment by CDK's model builder (CdkStructures' build, which lays
     * aromatic ring systems flat) and sets the fragments side by side along x.
     */
    private static void build(IAtomContainer ac) throws CDKException {
        double next = 0;
        for (IAtomContainer frag : ConnectivityChecker.partitionIntoMolecules(ac).atomContainers()) {
            if (!CdkStructures.modelBuild(frag)) {
                throw new CDKException("CDK's model builder failed");
            }
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (IAtom a : frag.atoms()) {
                min = Math.min(min, a.getPoint3d().x);
                max = Math.max(max, a.getPoint3d().x);
            }
            for (IAtom a : frag.atoms()) {
                a.getPoint3d().x += next - min;
            }
            next += max - min + FRAGMENT_GAP;
        }
    }

    /**
     * Makes the built geometry show the molecule's stereo: a wrong cis/trans bond outside rings
     * has one side turned about it; if most centres are wrong the whole is mirrored; a wrong
     * centre has two of its branches swapped.
     * Returns whether the stereo then agrees.
     */
    private static boolean restoreStereo(Molecule mol, IAtomContainer ac) {
        Molecule probe = withCoordinates(mol, ac);
        for (int k = 0; k < mol.getBondCount(); k++) {
            MolBond b = mol.getBond(k);
            int ct = b.getFlags() & MolBond.CTUMASK;
            if ((ct == MolBond.CIS || ct == MolBond.TRANS) && (probe.getBond(k).getFlags() & MolBond.CTUMASK) != ct) {
                rotateSide(ac, ac.getBond(k));
                probe = withCoordinates(mol, ac);
            }
        }
        int wrong = 0;
        int set = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getParity(i) == 1 || mol.getParity(i) == 2) {
                set++;
                wrong += probe.getParity(i) != mol.getParity(i) ? 1 : 0;
            }
        }
        if (2 * wrong > set) {
            for (IAtom a : ac.atoms()) {
                a.getPoint3d().z = -a.getPoint3d().z;
            }
            probe = withCoordinates(mol, ac);
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if ((mol.getParity(i) == 1 || mol.getParity(i) == 2) && probe.getParity(i) != mol.getParity(i)) {
                invertCentre(mol, ac, ac.getAtom(i));
            }
        }
        return sameStereo(mol, withCoordinates(mol, ac));
    }

    /** Turns the atoms on the end side of a double bond by 180 degrees about it (not for ring bonds). */
    private static void rotateSide(IAtomContainer ac, IBond bond) {
        boolean[] side = new boolean[ac.getAtomCount()];
        Deque<IAtom> queue = new ArrayDeque<>();
        side[ac.indexOf(bond.getEnd())] = true;
        queue.add(bond.getEnd());
        while (!queue.isEmpty()) {
            IAtom a = queue.poll();
            for (IAtom l : ac.getConnectedAtomsList(a)) {
                if (l == bond.getBegin()) {
                    if (a != bond.getEnd()) {
                        return; // a ring bond: no side can turn alone
                    }
                    continue;
                }
                if (!side[ac.indexOf(l)]) {
                    side[ac.indexOf(l)] = true;
                    queue.add(l);
                }
            }
        }
        Point3d o = bond.getBegin().getPoint3d();
        Point3d e = bond.getEnd().getPoint3d();
        double[] u = unit(e.x - o.x, e.y - o.y, e.z - o.z);
        for (int i = 0; i < side.length; i++) {
            if (side[i]) {
                Point3d p = ac.getAtom(i).getPoint3d();
                double[] v = {p.x - o.x, p.y - o.y, p.z - o.z};
                double d = v[0] * u[0] + v[1] * u[1] + v[2] * u[2];
                // rotation by pi about u: v -> 2 (v.u) u - v
                p.set(o.x + 2 * d * u[0] - v[0], o.y + 2 * d * u[1] - v[1], o.z + 2 * d * u[2] - v[2]);
            }
        }
    }

    /**
     * Inverts a centre by swapping two of its branches: the two smallest branches that hold no
     * ring through the centre and no stereo of the molecule are mirrored through the plane
     * halfway between their first atoms, so each takes the place of the other.
     */
    private static void invertCentre(Molecule mol, IAtomContainer ac, IAtom c) {
        boolean[] best1 = null;
        boolean[] best2 = null;
        IAtom l1 = null;
        IAtom l2 = null;
        for (IAtom l : ac.getConnectedAtomsList(c)) {
            boolean[] branch = branch(mol, ac, c, l);
            if (branch == null) {
                continue;
            }
            if (best1 == null || count(branch) < count(best1)) {
                best2 = best1;
                l2 = l1;
                best1 = branch;
                l1 = l;
            } else if (best2 == null || count(branch) < count(best2)) {
                best2 = branch;
                l2 = l;
            }
        }
        if (best2 == null) {
            return;
        }
        Point3d a = l1.getPoint3d();
        Point3d b = l2.getPoint3d();
        double[] nrm = unit(a.x - b.x, a.y - b.y, a.z - b.z);
        double[] mid = {(a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2};
        for (int i = 0; i < ac.getAtomCount(); i++) {
            if (best1[i] || best2[i]) {
                Point3d p = ac.getAtom(i).getPoint3d();
                double dist = (p.x - mid[0]) * nrm[0] + (p.y - mid[1]) * nrm[1] + (p.z - mid[2]) * nrm[2];
                p.set(p.x - 2 * dist * nrm[0], p.y - 2 * dist * nrm[1], p.z - 2 * dist * nrm[2]);
            }
        }
    }

    /**
     * The atoms reached from the ligand without passing the centre; null if the centre is reached
     * again (a ring) or an atom of it has a parity or a cis/trans bond.
     */
    private static boolean[] branch(Molecule mol, IAtomContainer ac, IAtom centre, IAtom ligand) {
        boolean[] in = new boolean[ac.getAtomCount()];
        Deque<IAtom> queue = new ArrayDeque<>();
        in[ac.indexOf(ligand)] = true;
        queue.add(ligand);
        while (!queue.isEmpty()) {
            IAtom a = queue.poll();
            int i = ac.indexOf(a);
            if (i < mol.getAtomCount() && (mol.getParity(i) == 1 || mol.getParity(i) == 2)) {
                return null;
            }
            for (IBond bond : ac.getConnectedBondsList(a)) {
                IAtom l = bond.getOther(a);
                int k = ac.indexOf(bond);
                if (k < mol.getBondCount() && (mol.getBond(k).getFlags() & (MolBond.CIS | MolBond.TRANS)) != 0) {
                    return null;
                }
                if (l == centre) {
                    if (a != ligand) {
                        return null;
                    }
                    continue;
                }
                if (!in[ac.indexOf(l)]) {
                    in[ac.indexOf(l)] = true;
                    queue.add(l);
                }
            }
        }
        return in;
    }

    private static int count(boolean[] b) {
        int n = 0;
        for (boolean x : b) {
            n += x ? 1 : 0;
        }
        return n;
    }

    /** A copy of the molecule with the coordinates of the first atoms of the CDK copy and the stereo they show. */
    private static Molecule withCoordinates(Molecule mol, IAtomContainer ac) {
        Molecule probe = mol.clone();
        for (int i = 0; i < probe.getAtomCount(); i++) {
            Point3d p = ac.getAtom(i).getPoint3d();
            probe.getAtom(i).setXYZ(p.x, p.y, p.z);
            probe.setParity(i, 0);
        }
        for (MolBond b : probe.bonds()) {
            b.setFlags(0, MolBond.CTUMASK | MolBond.STEREO1_MASK);
        }
        probe.setDim(3);
        CdkMolecules.perceiveStereo(probe);
        return probe;
    }

    /** Whether every parity and cis/trans flag the molecule has, the probe has too. */
    private static boolean sameStereo(Molecule mol, Molecule probe) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            int p = mol.getParity(i);
            if ((p == 1 || p == 2) && probe.getParity(i) != p) {
                return false;
            }
        }
        for (int k = 0; k < mol.getBondCount(); k++) {
            int ct = mol.getBond(k).getFlags() & MolBond.CTUMASK;
            if ((ct == MolBond.CIS || ct == MolBond.TRANS) && (probe.getBond(k).getFlags() & MolBond.CTUMASK) != ct) {
                return false;
            }
        }
        return true;
    }

    private static double[] unit(double... v) {
        double len = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new double[]{v[0] / len, v[1] / len, v[2] / len};
    }
}
