/* Stand-in for the framework's Clean3D: 3D coordinates by CDK's model builder (on a copy with explicit hydrogens), the stereo of the molecule restored where the built geometry lost it, then a short minimization by a simple force field whose energy is stored in the "Energy" property ("CLEAN3D_FAILED" on failure). */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.CdkMolecules;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Locale;

import javax.vecmath.Point3d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class Clean3D {

    /** The property holding the energy after a 3D clean. */
    static final String ENERGY = "Energy";

    /** The value of the energy property when the clean failed. */
    static final String FAILED = "CLEAN3D_FAILED";

    private static final int MAX_STEPS = 400;

    /** Distance in x between fragments (A). */
    private static final double FRAGMENT_GAP = 4.0;

    /**
     * Gives the molecule 3D coordinates that keep its parities and cis/trans flags, and sets its
     * "Energy" property (kcal/mol, of the simple force field). The options are accepted as the
     * callers pass them; the stand-in has one setting.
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
            double energy = new ForceField(ac).minimize(MAX_STEPS, monitor);
            Molecule probe = withCoordinates(mol, ac);
            if (!sameStereo(mol, probe)) {
                mol.setProperty(ENERGY, FAILED);
                return 1;
            }
            for (int i = 0; i < n; i++) {
                Point3d p = ac.getAtom(i).getPoint3d();
                mol.getAtom(i).setXYZ(p.x, p.y, p.z);
            }
            mol.setDim(3);
            mol.setProperty(ENERGY, String.format(Locale.ROOT, "%.4f", energy));
            return 0;
        } catch (CDKException | CloneNotSupportedException | java.io.IOException | RuntimeException e) {
            mol.setProperty(ENERGY, FAILED);
            return 1;
        }
    }

    /**
     * Builds each connected fragment by CDK's model builder and sets the fragments side by side along x.
     * One build at a time: the model builder is a shared instance with state. What it prints goes to
     * standard error, not into a structure file on standard output.
     */
    private static void build(IAtomContainer ac) throws CDKException, CloneNotSupportedException, java.io.IOException {
        double next = 0;
        for (IAtomContainer frag : ConnectivityChecker.partitionIntoMolecules(ac).atomContainers()) {
            synchronized (Clean3D.class) {
                java.io.PrintStream out = System.out;
                System.setOut(System.err);
                try {
                    ModelBuilder3D.getInstance(ac.getBuilder()).generate3DCoordinates(frag, false);
                } finally {
                    System.setOut(out);
                }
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

    private static double[] cross(double ax, double ay, double az, double bx, double by, double bz) {
        return new double[]{ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx};
    }

    private static double[] unit(double... v) {
        double len = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new double[]{v[0] / len, v[1] / len, v[2] / len};
    }

    /**
     * A simple force field (kcal/mol): harmonic bond stretch to covalent radius sums, angle
     * bending in cosines to the ideal angle of the centre's hybridization, and a Lennard-Jones
     * term between atoms more than two bonds apart (halved for 1-4 pairs).
     */
    static final class ForceField {

        private static final double K_BOND = 350;
        private static final double K_ANGLE = 60;
        private static final double EPSILON = 0.1;

        private final IAtomContainer ac;
        private final int n;
        private final int[][] bonds;
        private final double[] bondLength;
        private final int[][] angles;
        private final double[] angleCos;
        private final double[] angleK;
        private final int[][] pairs;
        private final double[] pairMin;
        private final double[] pairEps;

        ForceField(IAtomContainer ac) {
            this.ac = ac;
            n = ac.getAtomCount();
            int[][] dist = new int[n][n];
            for (int[] row : dist) {
                Arrays.fill(row, 99);
            }
            bonds = new int[ac.getBondCount()][];
            bondLength = new double[bonds.length];
            for (int k = 0; k < bonds.length; k++) {
                IBond b = ac.getBond(k);
                int i = ac.indexOf(b.getBegin());
                int j = ac.indexOf(b.getEnd());
                bonds[k] = new int[]{i, j};
                int order = b.getOrder() == null || b.getOrder() == IBond.Order.UNSET ? 1 : b.getOrder().numeric();
                bondLength[k] = (covalent(b.getBegin()) + covalent(b.getEnd())) * (order == 2 ? 0.87 : order >= 3 ? 0.78 : 1);
                dist[i][j] = 1;
                dist[j][i] = 1;
            }
            java.util.List<int[]> angleList = new java.util.ArrayList<>();
            java.util.List<Double> cosList = new java.util.ArrayList<>();
            for (int c = 0; c < n; c++) {
                IAtom centre = ac.getAtom(c);
                java.util.List<IAtom> nb = ac.getConnectedAtomsList(centre);
                double ideal = idealAngle(centre);
                for (int x = 0; x < nb.size(); x++) {
                    for (int y = x + 1; y < nb.size(); y++) {
                        int i = ac.indexOf(nb.get(x));
                        int j = ac.indexOf(nb.get(y));
                        angleList.add(new int[]{i, c, j});
                        cosList.add(Math.cos(ideal));
                        dist[i][j] = Math.min(dist[i][j], 2);
                        dist[j][i] = dist[i][j];
                    }
                }
            }
            angles = angleList.toArray(new int[0][]);
            angleCos = cosList.stream().mapToDouble(Double::doubleValue).toArray();
            angleK = new double[angles.length];
            for (int a = 0; a < angles.length; a++) {
                double sin2 = 1 - angleCos[a] * angleCos[a];
                angleK[a] = sin2 < 0.01 ? K_ANGLE : K_ANGLE / sin2;
            }
            java.util.List<int[]> pairList = new java.util.ArrayList<>();
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    if (dist[i][j] > 2) {
                        pairList.add(new int[]{i, j});
                    }
                }
            }
            pairs = pairList.toArray(new int[0][]);
            pairMin = new double[pairs.length];
            pairEps = new double[pairs.length];
            for (int p = 0; p < pairs.length; p++) {
                pairMin[p] = vdw(ac.getAtom(pairs[p][0])) + vdw(ac.getAtom(pairs[p][1]));
                boolean oneFour = isOneFour(pairs[p][0], pairs[p][1], dist);
                pairEps[p] = oneFour ? EPSILON / 2 : EPSILON;
            }
        }

        private static boolean isOneFour(int i, int j, int[][] dist) {
            for (int k = 0; k < dist.length; k++) {
                if (dist[i][k] == 1 && dist[k][j] == 2) {
                    return true;
                }
            }
            return false;
        }

        private double idealAngle(IAtom a) {
            int doubles = 0;
            for (IBond b : ac.getConnectedBondsList(a)) {
                IBond.Order o = b.getOrder();
                if (o == IBond.Order.TRIPLE) {
                    return Math.PI;
                }
                doubles += o == IBond.Order.DOUBLE || b.isAromatic() ? 1 : 0;
            }
            return doubles >= 2 && !a.isAromatic() ? Math.PI : doubles == 1 || a.isAromatic() ? Math.toRadians(120)
                    : Math.toRadians(109.47);
        }

        private static double covalent(IAtom a) {
            switch (a.getAtomicNumber()) {
                case 1: return 0.31;
                case 5: return 0.84;
                case 6: return 0.76;
                case 7: return 0.71;
                case 8: return 0.66;
                case 9: return 0.57;
                case 14: return 1.11;
                case 15: return 1.07;
                case 16: return 1.05;
                case 17: return 1.02;
                case 35: return 1.20;
                case 53: return 1.39;
                default: return 1.2;
            }
        }

        private static double vdw(IAtom a) {
            switch (a.getAtomicNumber()) {
                case 1: return 1.1;
                case 6: return 1.7;
                case 7: return 1.55;
                case 8: return 1.52;
                case 9: return 1.47;
                case 16: return 1.8;
                case 17: return 1.75;
                default: return 1.85;
            }
        }

        /** The energy at x (3n coordinates); the gradient is added into g if g is not null. */
        double energy(double[] x, double[] g) {
            double e = 0;
            for (int k = 0; k < bonds.length; k++) {
                int i = bonds[k][0];
                int j = bonds[k][1];
                double[] d = diff(x, i, j);
                double r = Math.sqrt(dot(d, d));
                double dr = r - bondLength[k];
                e += K_BOND * dr * dr;
                if (g != null && r > 1e-9) {
                    addGrad(g, i, j, d, 2 * K_BOND * dr / r);
                }
            }
            for (int a = 0; a < angles.length; a++) {
                int i = angles[a][0];
                int c = angles[a][1];
                int j = angles[a][2];
                double[] u = diff(x, i, c);
                double[] v = diff(x, j, c);
                double lu = Math.sqrt(dot(u, u));
                double lv = Math.sqrt(dot(v, v));
                if (lu < 1e-9 || lv < 1e-9) {
                    continue;
                }
                double cos = dot(u, v) / (lu * lv);
                double dc = cos - angleCos[a];
                e += angleK[a] * dc * dc;
                if (g != null) {
                    double f = 2 * angleK[a] * dc;
                    for (int q = 0; q < 3; q++) {
                        double gi = f * (v[q] / (lu * lv) - cos * u[q] / (lu * lu));
                        double gj = f * (u[q] / (lu * lv) - cos * v[q] / (lv * lv));
                        g[3 * i + q] += gi;
                        g[3 * j + q] += gj;
                        g[3 * c + q] -= gi + gj;
                    }
                }
            }
            for (int p = 0; p < pairs.length; p++) {
                int i = pairs[p][0];
                int j = pairs[p][1];
                double[] d = diff(x, i, j);
                double r2 = Math.max(dot(d, d), 0.01);
                double s2 = pairMin[p] * pairMin[p] / r2;
                double s6 = s2 * s2 * s2;
                e += pairEps[p] * (s6 * s6 - 2 * s6);
                if (g != null) {
                    // dE/dr / r = eps * (-12 s12 + 12 s6) / r^2
                    addGrad(g, i, j, d, pairEps[p] * 12 * (s6 - s6 * s6) / r2);
                }
            }
            return e;
        }

        /** Steepest descent with an adaptive step from the present coordinates; returns the final energy. */
        double minimize(int maxSteps, MProgressMonitor monitor) {
            double[] x = new double[3 * n];
            for (int i = 0; i < n; i++) {
                Point3d p = ac.getAtom(i).getPoint3d();
                x[3 * i] = p.x;
                x[3 * i + 1] = p.y;
                x[3 * i + 2] = p.z;
            }
            double[] g = new double[3 * n];
            double e = energy(x, g);
            double step = 1e-3;
            if (monitor != null) {
                monitor.initProgressMonitor("3D clean", 0, maxSteps);
            }
            for (int s = 0; s < maxSteps; s++) {
                double gmax = 0;
                for (double v : g) {
                    gmax = Math.max(gmax, Math.abs(v));
                }
                if (gmax < 0.01 || (monitor != null && (monitor.isCanceled() || !monitor.setProgressValue(s)))) {
                    break;
                }
                double[] y = new double[x.length];
                // no atom moves more than 0.1 A in one step
                double scale = Math.min(step, 0.1 / gmax);
                for (int q = 0; q < x.length; q++) {
                    y[q] = x[q] - scale * g[q];
                }
                double[] gy = new double[x.length];
                double ey = energy(y, gy);
                if (ey < e) {
                    x = y;
                    g = gy;
                    e = ey;
                    step *= 1.2;
                } else {
                    step *= 0.5;
                }
            }
            for (int i = 0; i < n; i++) {
                ac.getAtom(i).getPoint3d().set(x[3 * i], x[3 * i + 1], x[3 * i + 2]);
            }
            return e;
        }

        private static double[] diff(double[] x, int i, int j) {
            return new double[]{x[3 * i] - x[3 * j], x[3 * i + 1] - x[3 * j + 1], x[3 * i + 2] - x[3 * j + 2]};
        }

        private static double dot(double[] a, double[] b) {
            return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        }

        /** Adds f * d to the gradient of i and -f * d to that of j. */
        private static void addGrad(double[] g, int i, int j, double[] d, double f) {
            for (int q = 0; q < 3; q++) {
                g[3 * i + q] += f * d[q];
                g[3 * j + q] -= f * d[q];
            }
        }
    }
}
