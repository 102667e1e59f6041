/*
 * Helper of the conformer stand-ins (ConformerPlugin, ConformationPlugin, MolecularDynamicsPlugin),
 * not a framework type: a 3D structure from CDK's model builder (hydrogens made explicit), its
 * rotatable bonds, turns about them, an atom clash test and a plain steric energy (which Clean3D
 * also gives its 3D structures).
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;
import org.openscience.cdk.tools.periodictable.PeriodicTable;

/**
 * One molecule in 3D with its rotatable bonds. Coordinates are handled as arrays of points in
 * atom order; {@link #toMolecule(Point3d[])} makes a stand-in molecule of them.
 */
public final class ConformerSearch {

    /** Turn of a rotatable bond between two conformer trials, in degrees. */
    static final double CONFORMER_STEP = 120;
    /** The largest number of bond turn combinations tried. */
    private static final int MAX_TRIALS = 729;
    /** Atoms closer than this share of their van der Waals radii clash. */
    private static final double CLASH_FACTOR = 0.6;
    /** Well depth of the steric pair term, kcal/mol. */
    private static final double EPSILON = 0.1;
    /** Space between the fragments of a disconnected molecule, Å. */
    private static final double FRAGMENT_GAP = 4;
    /** Two conformers whose heavy atom distances differ by less than this RMS (Å) are one. */
    private static final double SAME_RMS = 0.25;

    /** A conformer: coordinates and steric energy. */
    static final class Conformer {
        final Point3d[] xyz;
        final double energy;

        Conformer(Point3d[] xyz, double energy) {
            this.xyz = xyz;
            this.energy = energy;
        }
    }

    private final IAtomContainer mol;
    /** The name of the input molecule, given to each molecule made. */
    private final String name;
    private final Point3d[] start;
    private final int[][] dist;
    private final double[] radius;
    /** For each rotatable bond: the axis atoms, then the atoms that move. */
    private final List<int[]> rotors = new ArrayList<>();

    /**
     * Builds the 3D structure of the molecule: its own coordinates if it is 3D, otherwise CDK's
     * model builder with explicit hydrogens.
     * @param m the molecule
     * @throws PluginException if no 3D structure can be built
     */
    ConformerSearch(Molecule m) throws PluginException {
        if (m.getAtomCount() == 0) {
            throw new PluginException("Empty molecule.");
        }
        name = m.getName();
        IAtomContainer ac = CdkMolecules.toCdk(m);
        try {
            CdkMolecules.kekulizeIfNeeded(ac);
            if (m.getDim() != 3) {
                ac.setStereoElements(new ArrayList<>());
                for (IAtom a : ac.atoms()) {
                    a.setPoint2d(null);
                }
                for (IBond b : ac.bonds()) {
                    b.setStereo(IBond.Stereo.NONE);
                }
                AtomContainerManipulator.convertImplicitToExplicitHydrogens(ac);
                // Each fragment is built on its own; the fragments are then set side by side.
                double offset = 0;
                for (IAtomContainer part : ConnectivityChecker.partitionIntoMolecules(ac).atomContainers()) {
                    if (!CdkStructures.modelBuild(part)) {
                        throw new CDKException("CDK's model builder failed");
                    }
                    double min = Double.MAX_VALUE;
                    double max = -Double.MAX_VALUE;
                    for (IAtom a : part.atoms()) {
                        min = Math.min(min, a.getPoint3d().x);
                        max = Math.max(max, a.getPoint3d().x);
                    }
                    for (IAtom a : part.atoms()) {
                        a.getPoint3d().x += offset - min;
                    }
                    offset += max - min + FRAGMENT_GAP;
                }
            }
        } catch (CDKException | RuntimeException e) {
            throw new PluginException("Cannot build 3D structure: " + e.getMessage());
        }
        mol = ac;
        int n = ac.getAtomCount();
        start = new Point3d[n];
        radius = new double[n];
        for (int i = 0; i < n; i++) {
            IAtom a = ac.getAtom(i);
            if (a.getPoint3d() == null) {
                throw new PluginException("Cannot build 3D structure: atom " + (i + 1) + " has no coordinates.");
            }
            start[i] = new Point3d(a.getPoint3d());
            radius[i] = vdwRadius(a);
        }
        dist = distances(ac);
        findRotors();
    }

    /** The van der Waals radius of the atom's element (1.7 Å where there is none). */
    private static double vdwRadius(IAtom a) {
        Double r = a.getAtomicNumber() == null || a.getAtomicNumber() == 0 ? null
                : PeriodicTable.getVdwRadius(a.getSymbol());
        return r == null ? 1.7 : r;
    }

    /** Topological distances by breadth-first search (n+1 for atoms not connected). */
    private static int[][] distances(IAtomContainer ac) {
        int n = ac.getAtomCount();
        int[][] d = new int[n][n];
        for (int s = 0; s < n; s++) {
            Arrays.fill(d[s], n + 1);
            d[s][s] = 0;
            Deque<Integer> q = new ArrayDeque<>();
            q.add(s);
            while (!q.isEmpty()) {
                int i = q.poll();
                for (IAtom nb : ac.getConnectedAtomsList(ac.getAtom(i))) {
                    int j = ac.indexOf(nb);
                    if (d[s][j] > d[s][i] + 1) {
                        d[s][j] = d[s][i] + 1;
                        q.add(j);
                    }
                }
            }
        }
        return d;
    }

    /**
     * Rotatable bonds: single, acyclic, each end with another heavy neighbour and no triple or
     * cumulated double bond. The smaller side moves.
     */
    private void findRotors() {
        Cycles.markRingAtomsAndBonds(mol);
        for (IBond b : mol.bonds()) {
            if (b.getOrder() != IBond.Order.SINGLE || b.isInRing()
                    || !endOk(b.getBegin(), b.getEnd()) || !endOk(b.getEnd(), b.getBegin())) {
                continue;
            }
            int a1 = mol.indexOf(b.getBegin());
            int a2 = mol.indexOf(b.getEnd());
            boolean[] side = new boolean[mol.getAtomCount()];
            Deque<Integer> q = new ArrayDeque<>();
            q.add(a2);
            side[a2] = true;
            int count = 1;
            while (!q.isEmpty()) {
                int i = q.poll();
                for (IAtom nb : mol.getConnectedAtomsList(mol.getAtom(i))) {
                    int j = mol.indexOf(nb);
                    if (!side[j] && !(i == a2 && j == a1)) {
                        side[j] = true;
                        count++;
                        q.add(j);
                    }
                }
            }
            boolean moveSecond = count <= mol.getAtomCount() - count;
            int[] rotor = new int[2 + (moveSecond ? count : mol.getAtomCount() - count)];
            rotor[0] = moveSecond ? a1 : a2;
            rotor[1] = moveSecond ? a2 : a1;
            int k = 2;
            for (int i = 0; i < side.length; i++) {
                if (side[i] == moveSecond) {
                    rotor[k++] = i;
                }
            }
            rotors.add(rotor);
        }
    }

    private boolean endOk(IAtom end, IAtom other) {
        int heavy = 0;
        int doubles = 0;
        for (IBond b : mol.getConnectedBondsList(end)) {
            if (b.getOrder() == IBond.Order.TRIPLE) {
                return false;
            }
            if (b.getOrder() == IBond.Order.DOUBLE) {
                doubles++;
            }
            IAtom nb = b.getOther(end);
            if (nb != other && nb.getAtomicNumber() != null && nb.getAtomicNumber() != 1) {
                heavy++;
            }
        }
        return heavy > 0 && doubles < 2;
    }

    int getRotorCount() {
        return rotors.size();
    }

    Point3d[] getStart() {
        return copy(start);
    }

    private static Point3d[] copy(Point3d[] xyz) {
        Point3d[] c = new Point3d[xyz.length];
        for (int i = 0; i < xyz.length; i++) {
            c[i] = new Point3d(xyz[i]);
        }
        return c;
    }

    /**
     * Turns the moving side of a rotatable bond about the bond (Rodrigues' rotation).
     * @param xyz coordinates, changed in place
     * @param r the rotor index
     * @param degrees the angle
     */
    void turn(Point3d[] xyz, int r, double degrees) {
        int[] rotor = rotors.get(r);
        Point3d o = xyz[rotor[1]];
        Vector3d k = new Vector3d();
        k.sub(xyz[rotor[1]], xyz[rotor[0]]);
        k.normalize();
        double t = Math.toRadians(degrees);
        double c = Math.cos(t);
        double s = Math.sin(t);
        for (int i = 2; i < rotor.length; i++) {
            Point3d p = xyz[rotor[i]];
            Vector3d v = new Vector3d();
            v.sub(p, o);
            Vector3d kxv = new Vector3d();
            kxv.cross(k, v);
            double kv = k.dot(v);
            p.set(o.x + v.x * c + kxv.x * s + k.x * kv * (1 - c),
                    o.y + v.y * c + kxv.y * s + k.y * kv * (1 - c),
                    o.z + v.z * c + kxv.z * s + k.z * kv * (1 - c));
        }
    }

    /** Whether two atoms three or more bonds apart come closer than 0.6 x their van der Waals radii. */
    boolean clashes(Point3d[] xyz) {
        for (int i = 0; i < xyz.length; i++) {
            for (int j = i + 1; j < xyz.length; j++) {
                if (dist[i][j] >= 3 && xyz[i].distance(xyz[j]) < CLASH_FACTOR * (radius[i] + radius[j])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The plain steric energy (kcal/mol): a 12-6 Lennard-Jones term, well depth 0.1 kcal/mol at
     * the sum of the van der Waals radii, over the atom pairs three or more bonds apart (pairs
     * three bonds apart count half).
     */
    double energy(Point3d[] xyz) {
        return energy(xyz, dist, radius);
    }

    /**
     * The plain steric energy (see {@link #energy(Point3d[])}) of a molecule in 3D.
     * @param ac the molecule, every atom with 3D coordinates
     * @return the energy, kcal/mol
     */
    public static double energy(IAtomContainer ac) {
        Point3d[] xyz = new Point3d[ac.getAtomCount()];
        double[] radius = new double[xyz.length];
        for (int i = 0; i < xyz.length; i++) {
            xyz[i] = ac.getAtom(i).getPoint3d();
            radius[i] = vdwRadius(ac.getAtom(i));
        }
        return energy(xyz, distances(ac), radius);
    }

    private static double energy(Point3d[] xyz, int[][] dist, double[] radius) {
        double e = 0;
        for (int i = 0; i < xyz.length; i++) {
            for (int j = i + 1; j < xyz.length; j++) {
                if (dist[i][j] < 3) {
                    continue;
                }
                double r = Math.max(xyz[i].distance(xyz[j]), 0.1);
                double q = (radius[i] + radius[j]) / r;
                double q6 = q * q * q * q * q * q;
                e += (dist[i][j] == 3 ? 0.5 : 1) * EPSILON * (q6 * q6 - 2 * q6);
            }
        }
        return e;
    }

    /**
     * Conformers: every rotatable bond turned in steps of 120 degrees (all combinations, or 729
     * of them drawn with a fixed seed when there are more), clashing ones dropped, the same
     * shapes kept once, ordered by steric energy.
     * @param max the largest number of conformers
     * @return the conformers, lowest energy first
     */
    List<Conformer> search(int max) {
        int n = rotors.size();
        int steps = (int) Math.round(360 / CONFORMER_STEP);
        double total = Math.pow(steps, n);
        int trials = total <= MAX_TRIALS ? (int) total : MAX_TRIALS;
        Random random = new Random(n);
        List<Conformer> found = new ArrayList<>();
        for (int t = 0; t < trials; t++) {
            Point3d[] xyz = getStart();
            int code = t;
            for (int r = 0; r < n; r++) {
                int step = total <= MAX_TRIALS ? code % steps : (t == 0 ? 0 : random.nextInt(steps));
                code /= steps;
                if (step != 0) {
                    turn(xyz, r, step * CONFORMER_STEP);
                }
            }
            if (t > 0 && clashes(xyz)) {
                continue;
            }
            Conformer c = new Conformer(xyz, energy(xyz));
            boolean same = false;
            for (int k = 0; k < found.size(); k++) {
                if (same(found.get(k).xyz, xyz)) {
                    same = true;
                    if (c.energy < found.get(k).energy) {
                        found.set(k, c);
                    }
                    break;
                }
            }
            if (!same) {
                found.add(c);
            }
        }
        found.sort((a, b) -> Double.compare(a.energy, b.energy));
        return found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
    }

    private boolean same(Point3d[] a, Point3d[] b) {
        double sum = 0;
        int count = 0;
        for (int i = 0; i < a.length; i++) {
            if (isH(i)) {
                continue;
            }
            for (int j = i + 1; j < a.length; j++) {
                if (!isH(j)) {
                    double d = a[i].distance(a[j]) - b[i].distance(b[j]);
                    sum += d * d;
                    count++;
                }
            }
        }
        return count == 0 || Math.sqrt(sum / count) < SAME_RMS;
    }

    private boolean isH(int i) {
        Integer z = mol.getAtom(i).getAtomicNumber();
        return z != null && z == 1;
    }

    /**
     * A stand-in molecule of the 3D structure with the given coordinates, named as the input.
     * @param xyz coordinates in atom order
     * @return the molecule (dimension 3)
     */
    Molecule toMolecule(Point3d[] xyz) {
        IAtomContainer c;
        try {
            c = mol.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < xyz.length; i++) {
            c.getAtom(i).setPoint2d(null);
            c.getAtom(i).setPoint3d(new Point3d(xyz[i]));
        }
        Molecule m = CdkMolecules.fromCdk(c);
        m.setDim(3);
        m.setName(name);
        return m;
    }
}
