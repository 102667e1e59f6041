/*
 * Not a framework type: the plugin stand-ins' CDK copies of a molecule: aromatized copies (CDK's
 * Daylight model) and 3D structures with explicit hydrogens, from the input's own 3D coordinates
 * (missing hydrogens placed at ideal angles) or from CDK's 3D model builder (its ring templates
 * mended), one fragment at a time, with aromatic ring systems laid flat; the 2D layout of CDK, flat,
 * where the model builder fails. Clean3D and ConformerSearch build through it too.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.graph.ConnectedComponents;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;
import org.openscience.cdk.ringsearch.RingSearch;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public final class CdkStructures {

    /** Whether CDK's ring templates have been mended (under the builder's lock). */
    private static boolean templatesMended;

    /** Space left between fragments built apart. */
    private static final double FRAGMENT_GAP = 5.0;

    static {
        // CDK's 3D templates log a warning per template record; keep them off the console
        // unless a CDK logging level is set.
        if (System.getProperty("cdk.logging.level") == null) {
            System.setProperty("cdk.logging.level", "fatal");
        }
    }

    private CdkStructures() {
    }

    /**
     * A CDK copy of the molecule (atom i is atom i of the molecule) with atom types, bond orders
     * and CDK's aromaticity (Daylight model).
     * @param mol the molecule
     * @return the copy
     * @throws PluginException if CDK cannot type or kekulize it
     */
    static IAtomContainer aromatized(Molecule mol) throws PluginException {
        IAtomContainer ac = CdkMolecules.toCdk(mol);
        for (IAtom a : ac.atoms()) {
            if (a.getImplicitHydrogenCount() == null) {
                a.setImplicitHydrogenCount(0);
            }
        }
        try {
            CdkMolecules.kekulizeIfNeeded(ac);
            AtomContainerManipulator.percieveAtomTypesAndConfigureUnsetProperties(ac);
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(ac);
        } catch (CDKException e) {
            throw new PluginException(e);
        }
        return ac;
    }

    /**
     * A CDK copy of the molecule with explicit hydrogens and 3D coordinates: atom i of the copy is
     * atom i of the molecule, the hydrogens that were implicit follow.
     * @param mol the molecule
     * @return the 3D copy
     * @throws PluginException if the molecule has pseudo atoms or no coordinates can be made
     */
    static IAtomContainer build(Molecule mol) throws PluginException {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).isPseudo() || mol.getAtom(i).getAtno() <= 0) {
                throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
            }
        }
        IAtomContainer ac = CdkMolecules.toCdk(mol);
        int n = ac.getAtomCount();
        for (IAtom a : ac.atoms()) {
            if (a.getImplicitHydrogenCount() == null) {
                a.setImplicitHydrogenCount(0);
            }
        }
        AtomContainerManipulator.convertImplicitToExplicitHydrogens(ac);
        if (mol.getDim() == 3 && hasSpread(ac, n) && placeHydrogens(ac, n)) {
            return ac;
        }
        int[][] comps = fragments(ac);
        double shift = 0;
        for (int[] comp : comps) {
            IAtomContainer frag = subContainer(ac, comp);
            if (!modelBuild(frag)) {
                flatLayout(frag);
            }
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (IAtom a : frag.atoms()) {
                min = Math.min(min, a.getPoint3d().x);
                max = Math.max(max, a.getPoint3d().x);
            }
            for (int k = 0; k < comp.length; k++) {
                Point3d p = frag.getAtom(k).getPoint3d();
                ac.getAtom(comp[k]).setPoint3d(new Point3d(p.x - min + shift, p.y, p.z));
            }
            shift += max - min + FRAGMENT_GAP;
        }
        return ac;
    }

    /**
     * @param ac a molecule
     * @return the atom indexes of each fragment (connected component), in ascending order
     */
    static int[][] fragments(IAtomContainer ac) {
        ConnectedComponents cc = new ConnectedComponents(GraphUtil.toAdjList(ac));
        int[] label = cc.components();
        int[][] comps = new int[cc.nComponents()][];
        int[] size = new int[comps.length];
        for (int l : label) {
            size[l - 1]++;
        }
        for (int c = 0; c < comps.length; c++) {
            comps[c] = new int[size[c]];
            size[c] = 0;
        }
        for (int i = 0; i < label.length; i++) {
            comps[label[i] - 1][size[label[i] - 1]++] = i;
        }
        return comps;
    }

    /** Whether the first n atoms (the input's) are not all on one point. */
    private static boolean hasSpread(IAtomContainer ac, int n) {
        for (int i = 1; i < n; i++) {
            if (ac.getAtom(i).getPoint3d().distance(ac.getAtom(0).getPoint3d()) > 0.1) {
                return true;
            }
        }
        return n == 1;
    }

    /**
     * Places the added hydrogens (atoms from n on) next to the input's 3D atoms: on the cone about
     * the direction away from the other neighbours, at the tetrahedral, trigonal or linear angle
     * the atom's bonds give (N, O, S and other non-carbons with single bonds only count as
     * tetrahedral); false if the bond orders cannot be had.
     */
    private static boolean placeHydrogens(IAtomContainer ac, int n) {
        try {
            CdkMolecules.kekulizeIfNeeded(ac);
        } catch (CDKException e) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            IAtom a = ac.getAtom(i);
            List<IAtom> hs = new ArrayList<>();
            List<Vector3d> dirs = new ArrayList<>();
            int orders = 0;
            IAtom other = null;
            for (IBond b : ac.getConnectedBondsList(a)) {
                IAtom x = b.getOther(a);
                orders += b.getOrder() == null || b.getOrder() == IBond.Order.UNSET ? 1 : b.getOrder().numeric();
                if (ac.indexOf(x) >= n) {
                    hs.add(x);
                } else {
                    Vector3d u = new Vector3d(x.getPoint3d());
                    u.sub(a.getPoint3d());
                    u.normalize();
                    dirs.add(u);
                    other = x;
                }
            }
            if (hs.isEmpty()) {
                continue;
            }
            int m = dirs.size();
            int k = hs.size();
            int g = a.getAtomicNumber() == 6 ? m + k : orders == m + k ? 4 : m + k + 1;
            Vector3d s = new Vector3d(0, 0, m == 0 ? 1 : 0);
            for (Vector3d u : dirs) {
                s.sub(u);
            }
            if (s.length() < 1e-3) {
                s = perpendicular(dirs.get(0));
            }
            s.normalize();
            Vector3d e1;
            if (m == 2) {
                e1 = new Vector3d();
                e1.cross(dirs.get(0), dirs.get(1));
            } else {
                e1 = perpendicular(s);
                if (m == 1) {
                    for (IAtom y : ac.getConnectedAtomsList(other)) {
                        if (y != a && ac.indexOf(y) < n) {
                            Vector3d v = new Vector3d(y.getPoint3d());
                            v.sub(other.getPoint3d());
                            v.scaleAdd(-v.dot(s), s, v);
                            if (v.length() > 1e-3) {
                                e1 = v;
                            }
                            break;
                        }
                    }
                }
            }
            e1.normalize();
            Vector3d e2 = new Vector3d();
            e2.cross(s, e1);
            double length = a.getAtomicNumber() == 6 ? 1.09 : 1.01;
            for (int h = 0; h < k; h++) {
                double angle;
                double phi = 2 * Math.PI * h / k;
                if (m == 0) {
                    angle = h == 0 ? 0 : g >= 4 ? 109.47 : g == 3 ? 120 : 180;
                    phi = k > 1 ? 2 * Math.PI * (h - 1) / (k - 1) : 0;
                } else if (m == 1) {
                    angle = g >= 4 ? 70.53 : g == 3 ? 60 : 0;
                } else if (m == 2 && k == 2) {
                    angle = 54.74;
                } else {
                    angle = k == 1 ? 0 : 30;
                }
                double alpha = Math.toRadians(angle);
                Vector3d d = new Vector3d(s);
                d.scale(Math.cos(alpha));
                d.scaleAdd(Math.sin(alpha) * Math.cos(phi), e1, d);
                d.scaleAdd(Math.sin(alpha) * Math.sin(phi), e2, d);
                Point3d p = new Point3d(a.getPoint3d());
                p.scaleAdd(length, d, p);
                hs.get(h).setPoint3d(p);
            }
        }
        return true;
    }

    /** A unit vector perpendicular to the given one. */
    private static Vector3d perpendicular(Vector3d v) {
        Vector3d p = new Vector3d();
        p.cross(v, Math.abs(v.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0));
        p.normalize();
        return p;
    }

    /** A copy of the atoms at the given indexes and the bonds between them, in that order. */
    private static IAtomContainer subContainer(IAtomContainer ac, int[] idx) {
        IAtomContainer sub = ac.getBuilder().newAtomContainer();
        int[] pos = new int[ac.getAtomCount()];
        Arrays.fill(pos, -1);
        for (int k = 0; k < idx.length; k++) {
            IAtom a = ac.getAtom(idx[k]);
            IAtom c = ac.getBuilder().newAtom();
            c.setAtomicNumber(a.getAtomicNumber());
            c.setSymbol(a.getSymbol());
            c.setFormalCharge(a.getFormalCharge());
            c.setImplicitHydrogenCount(0);
            sub.addAtom(c);
            pos[idx[k]] = k;
        }
        for (IBond b : ac.bonds()) {
            int i = pos[ac.indexOf(b.getBegin())];
            int j = pos[ac.indexOf(b.getEnd())];
            if (i >= 0 && j >= 0) {
                IBond c = ac.getBuilder().newInstance(IBond.class, sub.getAtom(i), sub.getAtom(j), b.getOrder());
                c.setIsAromatic(b.isAromatic());
                sub.addBond(c);
            }
        }
        return sub;
    }

    /**
     * CDK's model builder on one connected fragment, its aromatic ring systems then laid flat;
     * false if it fails. One build at a time: the model builder is a shared instance with state.
     * What it prints goes to standard error, not into a structure file on standard output.
     */
    public static boolean modelBuild(IAtomContainer frag) {
        if (frag.getAtomCount() == 1) {
            frag.getAtom(0).setPoint3d(new Point3d(0, 0, 0));
            return true;
        }
        try {
            CdkMolecules.kekulizeIfNeeded(frag);
            synchronized (CdkStructures.class) {
                PrintStream out = System.out;
                System.setOut(System.err);
                try {
                    mendRingTemplates();
                    ModelBuilder3D mb = ModelBuilder3D.getInstance(frag.getBuilder());
                    mb.generate3DCoordinates(frag, false);
                } finally {
                    System.setOut(out);
                }
            }
            flattenAromaticRings(frag);
        } catch (Exception | StackOverflowError e) {
            return false;
        }
        for (IAtom a : frag.atoms()) {
            if (a.getPoint3d() == null || Double.isNaN(a.getPoint3d().x)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mends CDK's ring templates once, before the first build. CDK's model builder gives a ring
     * system the coordinates of its first template of the same elements and bond orders, but its
     * test for that compares the element and order of each template's query, which it leaves
     * empty, so the last template of the same size is taken instead; and many templates are
     * distorted (bonds up to 1.84 Å) or of ions. The queries get their templates' elements and
     * orders, and the templates of ions or with a bond under 1.15 Å or over 1.65 Å are dropped.
     */
    private static void mendRingTemplates() throws CDKException, ReflectiveOperationException {
        if (templatesMended) {
            return;
        }
        TemplateHandler3D handler = TemplateHandler3D.getInstance();
        if (handler.getTemplateCount() == 0) {
            Method load = TemplateHandler3D.class.getDeclaredMethod("loadTemplates");
            load.setAccessible(true);
            load.invoke(handler);
        }
        List<List<?>> lists = new ArrayList<>();
        for (String name : new String[] {"templates", "queries", "patterns"}) {
            Field f = TemplateHandler3D.class.getDeclaredField(name);
            f.setAccessible(true);
            lists.add((List<?>) f.get(handler));
        }
        for (int i = handler.getTemplateCount() - 1; i >= 0; i--) {
            IAtomContainer template = handler.getTemplateAt(i);
            IAtomContainer query = (IAtomContainer) lists.get(1).get(i);
            boolean drop = false;
            for (int k = 0; k < template.getAtomCount(); k++) {
                Integer charge = template.getAtom(k).getFormalCharge();
                drop |= charge != null && charge != 0;
                query.getAtom(k).setSymbol(template.getAtom(k).getSymbol());
            }
            for (int k = 0; k < template.getBondCount(); k++) {
                IBond b = template.getBond(k);
                double d = b.getBegin().getPoint3d().distance(b.getEnd().getPoint3d());
                drop |= d < 1.15 || d > 1.65;
                query.getBond(k).setOrder(b.getOrder());
            }
            if (drop) {
                for (List<?> list : lists) {
                    list.remove(i);
                }
            }
        }
        templatesMended = true;
    }

    /**
     * Lays each ring system with aromatic bonds flat, as CDK's model builder leaves such rings
     * puckered: CDK's 2D layout of the ring system, scaled to 1.39 Å bonds, turned and moved onto
     * the ring atoms' 3D places (least squares); each group on a ring atom moves as that atom does.
     * @param ac a molecule with 3D coordinates
     * @throws CDKException if CDK cannot lay out a ring system
     */
    private static void flattenAromaticRings(IAtomContainer ac) throws CDKException {
        RingSearch rs = new RingSearch(ac);
        List<IAtomContainer> systems = new ArrayList<>(rs.isolatedRingFragments());
        systems.addAll(rs.fusedRingFragments());
        for (IAtomContainer ring : systems) {
            boolean aromatic = false;
            for (IBond b : ring.bonds()) {
                aromatic |= b.isAromatic();
            }
            if (!aromatic) {
                continue;
            }
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.setMolecule(ring, true);
            sdg.generateCoordinates();
            IAtomContainer flat = sdg.getMolecule();
            int n = ring.getAtomCount();
            double scale = 1.39 / GeometryUtil.getBondLengthAverage(flat);
            Point2d c2 = GeometryUtil.get2DCenter(flat);
            Point3d c3 = GeometryUtil.get3DCenter(ring);
            // the 2D x and y axes go to the orthonormal u, v nearest to a, b (the 3D places summed,
            // weighted by 2D x and by 2D y): (u v) = M (M^T M)^-1/2 with M = (a b), a rotation
            Vector3d a = new Vector3d();
            Vector3d b = new Vector3d();
            for (int i = 0; i < n; i++) {
                Vector3d p = new Vector3d(ring.getAtom(i).getPoint3d());
                p.sub(c3);
                a.scaleAdd(flat.getAtom(i).getPoint2d().x - c2.x, p, a);
                b.scaleAdd(flat.getAtom(i).getPoint2d().y - c2.y, p, b);
            }
            double s = Math.sqrt(a.lengthSquared() * b.lengthSquared() - a.dot(b) * a.dot(b));
            Vector3d u = new Vector3d(a);
            u.scale(b.lengthSquared() + s);
            u.scaleAdd(-a.dot(b), b, u);
            u.normalize();
            Vector3d v = new Vector3d(b);
            v.scale(a.lengthSquared() + s);
            v.scaleAdd(-a.dot(b), a, v);
            v.normalize();
            for (int i = 0; i < n; i++) {
                Point3d p = new Point3d(c3);
                p.scaleAdd(scale * (flat.getAtom(i).getPoint2d().x - c2.x), u, p);
                p.scaleAdd(scale * (flat.getAtom(i).getPoint2d().y - c2.y), v, p);
                Vector3d d = new Vector3d(p);
                d.sub(ring.getAtom(i).getPoint3d());
                ring.getAtom(i).getPoint3d().set(p);
                for (IAtom x : ac.getConnectedAtomsList(ring.getAtom(i))) {
                    if (ring.contains(x)) {
                        continue;
                    }
                    List<IAtom> group = new ArrayList<>(List.of(x));
                    for (int k = 0; k < group.size(); k++) {
                        for (IAtom y : ac.getConnectedAtomsList(group.get(k))) {
                            if (!ring.contains(y) && !group.contains(y)) {
                                group.add(y);
                            }
                        }
                        group.get(k).getPoint3d().add(d);
                    }
                }
            }
        }
    }

    /** CDK's 2D layout (bond length 1.5 Å) as flat 3D coordinates. */
    private static void flatLayout(IAtomContainer frag) throws PluginException {
        try {
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.setMolecule(frag, false);
            sdg.generateCoordinates();
        } catch (CDKException e) {
            throw new PluginException("No 3D structure: " + e.getMessage());
        }
        for (IAtom a : frag.atoms()) {
            Point2d p = a.getPoint2d();
            a.setPoint3d(new Point3d(p.x, p.y, 0));
        }
    }
}
