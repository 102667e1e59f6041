/* Stand-in for the framework's AlignmentPlugin: aligns the molecules (fragments) of the input on the first one: 3D structures with explicit hydrogens (the input's coordinates, or CDK's 3D model builder) superimposed on their heavy-atom centroids and principal axes, the axis signs chosen for the largest overlap; volume Tanimoto = shared / joint volume of the van der Waals atom spheres counted on a 0.5 Å grid (the mean over the aligned molecules); the pH option is only reported. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.Properties;

import javax.vecmath.Point3d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.periodictable.PeriodicTable;

/**
 * Alignment of the fragments of the input molecule. Result type: volumetanimoto. The result
 * molecule holds the aligned 3D structures.
 */
public class AlignmentPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"volumetanimoto"};
    private static final double GRID_STEP = 0.5;
    private static final double DEFAULT_RADIUS = 1.8;
    /** The proper sign changes of the principal axes. */
    private static final int[][] SIGNS = {{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}};

    private double pH = Double.NaN;
    private Molecule mol = null;
    private Molecule aligned = null;
    private double tanimoto = Double.NaN;
    private String error = "";

    @Override
    public String getProductName() {
        return "3D Alignment";
    }

    /**
     * Reads "pH" (reported with the result) and "precision".
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        String p = params.getProperty("pH");
        if (p != null) {
            try {
                pH = Double.parseDouble(p);
            } catch (NumberFormatException e) {
                throw new PluginException("Invalid pH: " + p);
            }
        }
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        aligned = null;
        tanimoto = Double.NaN;
    }

    @Override
    public boolean run() throws PluginException {
        error = "";
        IAtomContainer ac = CdkStructures.build(mol);
        int[][] comps = CdkStructures.fragments(ac);
        if (comps.length < 2) {
            error = "Alignment needs at least two molecules (fragments of the input).";
            return false;
        }
        double[] refCentre = centroid(ac, comps[0]);
        double[][] refAxes = axes(ac, comps[0], refCentre);
        double[][] refSpheres = spheres(ac, comps[0]);
        double sum = 0;
        for (int c = 1; c < comps.length; c++) {
            double[] centre = centroid(ac, comps[c]);
            double[][] axes = axes(ac, comps[c], centre);
            double best = -1;
            Point3d[] bestPoints = null;
            for (int[] sign : SIGNS) {
                Point3d[] pts = new Point3d[comps[c].length];
                for (int k = 0; k < pts.length; k++) {
                    Point3d p = ac.getAtom(comps[c][k]).getPoint3d();
                    double[] d = {p.x - centre[0], p.y - centre[1], p.z - centre[2]};
                    double[] q = new double[3];
                    for (int j = 0; j < 3; j++) {
                        double t = sign[j] * (axes[0][j] * d[0] + axes[1][j] * d[1] + axes[2][j] * d[2]);
                        for (int i = 0; i < 3; i++) {
                            q[i] += refAxes[i][j] * t;
                        }
                    }
                    pts[k] = new Point3d(q[0] + refCentre[0], q[1] + refCentre[1], q[2] + refCentre[2]);
                }
                double[][] s = spheres(ac, comps[c]);
                for (int k = 0; k < pts.length; k++) {
                    s[k][0] = pts[k].x;
                    s[k][1] = pts[k].y;
                    s[k][2] = pts[k].z;
                }
                double t = volumeTanimoto(refSpheres, s);
                if (t > best) {
                    best = t;
                    bestPoints = pts;
                }
            }
            for (int k = 0; k < bestPoints.length; k++) {
                ac.getAtom(comps[c][k]).setPoint3d(bestPoints[k]);
            }
            sum += best;
        }
        tanimoto = sum / (comps.length - 1);
        aligned = CdkMolecules.fromCdk(ac);
        aligned.setName(mol.getName());
        return true;
    }

    /** Centroid of the heavy atoms of a fragment (of all its atoms if it has none). */
    private static double[] centroid(IAtomContainer ac, int[] comp) {
        double[] c = new double[3];
        int n = 0;
        for (int pass = 0; pass < 2 && n == 0; pass++) {
            for (int i : comp) {
                IAtom a = ac.getAtom(i);
                if (pass == 1 || a.getAtomicNumber() != 1) {
                    c[0] += a.getPoint3d().x;
                    c[1] += a.getPoint3d().y;
                    c[2] += a.getPoint3d().z;
                    n++;
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            c[i] /= n;
        }
        return c;
    }

    /**
     * Principal axes of the heavy atoms of a fragment: column j of the result is the axis of the
     * j-th largest spread; the axes form a right-handed frame.
     */
    private static double[][] axes(IAtomContainer ac, int[] comp, double[] centre) {
        double[][] m = new double[3][3];
        for (int i : comp) {
            IAtom a = ac.getAtom(i);
            if (a.getAtomicNumber() == 1 && comp.length > 1) {
                continue;
            }
            double[] d = {a.getPoint3d().x - centre[0], a.getPoint3d().y - centre[1], a.getPoint3d().z - centre[2]};
            for (int r = 0; r < 3; r++) {
                for (int s = 0; s < 3; s++) {
                    m[r][s] += d[r] * d[s];
                }
            }
        }
        double[][] v = jacobi(m);
        Integer[] order = {0, 1, 2};
        Arrays.sort(order, (x, y) -> Double.compare(m[y][y], m[x][x]));
        double[][] e = new double[3][3];
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                e[i][j] = v[i][order[j]];
            }
        }
        double det = e[0][0] * (e[1][1] * e[2][2] - e[1][2] * e[2][1])
                - e[0][1] * (e[1][0] * e[2][2] - e[1][2] * e[2][0])
                + e[0][2] * (e[1][0] * e[2][1] - e[1][1] * e[2][0]);
        if (det < 0) {
            for (int i = 0; i < 3; i++) {
                e[i][2] = -e[i][2];
            }
        }
        return e;
    }

    /**
     * Jacobi rotations of a symmetric 3x3 matrix: the matrix becomes diagonal (its eigenvalues);
     * the columns of the result are the eigenvectors.
     */
    private static double[][] jacobi(double[][] a) {
        double[][] v = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        for (int sweep = 0; sweep < 50; sweep++) {
            double off = Math.abs(a[0][1]) + Math.abs(a[0][2]) + Math.abs(a[1][2]);
            if (off < 1e-12) {
                break;
            }
            for (int p = 0; p < 2; p++) {
                for (int q = p + 1; q < 3; q++) {
                    if (Math.abs(a[p][q]) < 1e-15) {
                        continue;
                    }
                    double theta = (a[q][q] - a[p][p]) / (2 * a[p][q]);
                    double t = Math.signum(theta == 0 ? 1 : theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
                    double c = 1 / Math.sqrt(t * t + 1);
                    double s = t * c;
                    for (int k = 0; k < 3; k++) {
                        double akp = a[k][p];
                        double akq = a[k][q];
                        a[k][p] = c * akp - s * akq;
                        a[k][q] = s * akp + c * akq;
                    }
                    for (int k = 0; k < 3; k++) {
                        double apk = a[p][k];
                        double aqk = a[q][k];
                        a[p][k] = c * apk - s * aqk;
                        a[q][k] = s * apk + c * aqk;
                    }
                    for (int k = 0; k < 3; k++) {
                        double vkp = v[k][p];
                        double vkq = v[k][q];
                        v[k][p] = c * vkp - s * vkq;
                        v[k][q] = s * vkp + c * vkq;
                    }
                }
            }
        }
        return v;
    }

    /** The atom spheres of a fragment: x, y, z and van der Waals radius. */
    private static double[][] spheres(IAtomContainer ac, int[] comp) {
        double[][] s = new double[comp.length][];
        for (int k = 0; k < comp.length; k++) {
            IAtom a = ac.getAtom(comp[k]);
            Double r = a.getSymbol() == null ? null : PeriodicTable.getVdwRadius(a.getSymbol());
            Point3d p = a.getPoint3d();
            s[k] = new double[] {p.x, p.y, p.z, r == null ? DEFAULT_RADIUS : r};
        }
        return s;
    }

    /** Shared / joint volume of two sets of spheres, counted on a grid. */
    private static double volumeTanimoto(double[][] a, double[][] b) {
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[][] set : new double[][][] {a, b}) {
            for (double[] s : set) {
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(min[i], s[i] - s[3]);
                    max[i] = Math.max(max[i], s[i] + s[3]);
                }
            }
        }
        int[] n = new int[3];
        for (int i = 0; i < 3; i++) {
            n[i] = (int) Math.ceil((max[i] - min[i]) / GRID_STEP) + 1;
        }
        boolean[] inA = mark(a, min, n);
        boolean[] inB = mark(b, min, n);
        int both = 0;
        int either = 0;
        for (int i = 0; i < inA.length; i++) {
            if (inA[i] && inB[i]) {
                both++;
            }
            if (inA[i] || inB[i]) {
                either++;
            }
        }
        return either == 0 ? 0 : (double) both / either;
    }

    private static boolean[] mark(double[][] spheres, double[] min, int[] n) {
        boolean[] in = new boolean[n[0] * n[1] * n[2]];
        for (double[] s : spheres) {
            int[] lo = new int[3];
            int[] hi = new int[3];
            for (int i = 0; i < 3; i++) {
                lo[i] = Math.max(0, (int) Math.floor((s[i] - s[3] - min[i]) / GRID_STEP));
                hi[i] = Math.min(n[i] - 1, (int) Math.ceil((s[i] + s[3] - min[i]) / GRID_STEP));
            }
            double r2 = s[3] * s[3];
            for (int x = lo[0]; x <= hi[0]; x++) {
                double dx = min[0] + x * GRID_STEP - s[0];
                for (int y = lo[1]; y <= hi[1]; y++) {
                    double dy = min[1] + y * GRID_STEP - s[1];
                    for (int z = lo[2]; z <= hi[2]; z++) {
                        double dz = min[2] + z * GRID_STEP - s[2];
                        if (dx * dx + dy * dy + dz * dz <= r2) {
                            in[(x * n[1] + y) * n[2] + z] = true;
                        }
                    }
                }
            }
        }
        return in;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    @Override
    public Object[] getResultTypes() {
        return TYPE_RANGE.clone();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        PluginHelper.checkRun(aligned);
        return tanimoto;
    }

    /**
     * @return the aligned 3D structures in one molecule, the volume Tanimoto (and the pH, if set)
     * as properties
     * @throws PluginException if there is no alignment
     */
    @Override
    public Molecule getResultMolecule() throws PluginException {
        PluginHelper.checkRun(aligned);
        aligned.setProperty("volumetanimoto", getResultAsString("volumetanimoto", 0, tanimoto));
        if (!Double.isNaN(pH)) {
            aligned.setProperty("pH", format(pH));
        }
        return aligned;
    }

    /**
     * @return the mean volume Tanimoto of the aligned molecules with the first one, NaN before a
     * successful run
     */
    public double getVolumeTanimoto() {
        return tanimoto;
    }

    /**
     * @return the pH given in the parameters, NaN if none
     */
    public double getpH() {
        return pH;
    }
}
