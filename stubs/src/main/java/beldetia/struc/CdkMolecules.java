/*
 * The stand-ins' bridge to CDK: the one place that converts a stand-in Molecule to a CDK
 * IAtomContainer and back (same atom and bond order), and runs CDK's aromaticity, Kekulé form and
 * masses for the Molecule stand-in. Not a framework type.
 */
package beldetia.struc;

import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.sgroup.SgroupKey;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.StereoElementFactory;
import org.openscience.cdk.stereo.TetrahedralChirality;

public final class CdkMolecules {

    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private CdkMolecules() {
    }

    public static IChemObjectBuilder builder() {
        return BUILDER;
    }

    // ---- stand-in to CDK

    /** A CDK copy of the molecule: atom i and bond i of the copy are atom i and bond i of the molecule. */
    public static IAtomContainer toCdk(Molecule m) {
        IAtomContainer ac = BUILDER.newAtomContainer();
        ac.setTitle(m.getName());
        int dim = m.getDim();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            IAtom x;
            if (a.isPseudo() || a.getAtno() <= 0) {
                x = BUILDER.newInstance(IPseudoAtom.class, a.getAliasstr() == null ? "*" : a.getAliasstr());
                x.setAtomicNumber(0);
            } else {
                x = BUILDER.newAtom();
                x.setAtomicNumber(a.getAtno());
                x.setSymbol(MolAtom.symbolOf(a.getAtno()));
            }
            x.setFormalCharge(a.getCharge());
            if (a.getMassno() > 0) {
                x.setMassNumber(a.getMassno());
            }
            x.setImplicitHydrogenCount(a.getImplicitHcount());
            if (dim == 3) {
                x.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
            } else if (dim == 2) {
                x.setPoint2d(new Point2d(a.getX(), a.getY()));
            }
            if (a.getAtomMap() > 0) {
                x.setProperty(CDKConstants.ATOM_ATOM_MAPPING, a.getAtomMap());
            }
            ac.addAtom(x);
            for (int r = 0; r < a.getRadical(); r++) {
                ac.addSingleElectron(i);
            }
        }
        for (int k = 0; k < m.getBondCount(); k++) {
            MolBond b = m.getBond(k);
            int i = m.indexOf(b.getAtom1());
            int j = m.indexOf(b.getAtom2());
            int t = b.getType();
            IBond.Order order = t == 1 ? IBond.Order.SINGLE : t == 2 ? IBond.Order.DOUBLE
                    : t == 3 ? IBond.Order.TRIPLE : IBond.Order.UNSET;
            // Bond types other than 1, 2, 3 and aromatic have no CDK order here and go over as
            // single bonds, so a round trip through CDK does not keep them. Aromatic bonds keep
            // the UNSET order and get aromatic flags on the bond and both its atoms instead.
            ac.addBond(i, j, order == IBond.Order.UNSET && t != MolBond.AROMATIC ? IBond.Order.SINGLE : order);
            IBond cb = ac.getBond(k);
            if (t == MolBond.AROMATIC) {
                cb.setIsAromatic(true);
                cb.getBegin().setIsAromatic(true);
                cb.getEnd().setIsAromatic(true);
            }
            switch (b.getFlags() & MolBond.STEREO1_MASK) {
                case MolBond.UP: cb.setStereo(IBond.Stereo.UP); break;
                case MolBond.DOWN: cb.setStereo(IBond.Stereo.DOWN); break;
                case MolBond.WAVY: cb.setStereo(IBond.Stereo.UP_OR_DOWN); break;
                default:
                    if ((b.getFlags() & MolBond.CTUMASK) == MolBond.CTUNSPEC) {
                        cb.setStereo(IBond.Stereo.E_OR_Z);
                    }
            }
        }
        // Tetrahedral centres from the parities (molfile convention: neighbours in index order,
        // hydrogen last; parity 1 is clockwise seen with the last neighbour away from the viewer).
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            int p = a.getParity();
            if (p != 1 && p != 2) {
                continue;
            }
            int[] nb = sortedNeighbours(m, a);
            if (nb.length < 3 || nb.length > 4) {
                continue;
            }
            IAtom[] lig = new IAtom[4];
            for (int n = 0; n < nb.length; n++) {
                lig[n] = ac.getAtom(nb[n]);
            }
            if (nb.length == 3) {
                lig[3] = ac.getAtom(i);
            }
            ITetrahedralChirality tc = new TetrahedralChirality(ac.getAtom(i), lig,
                    p == 1 ? ITetrahedralChirality.Stereo.CLOCKWISE : ITetrahedralChirality.Stereo.ANTI_CLOCKWISE);
            tc.setGroupInfo(groupInfo(a, m.isAbsStereo()));
            ac.addStereoElement(tc);
        }
        for (int k = 0; k < m.getBondCount(); k++) {
            MolBond b = m.getBond(k);
            int ct = b.getFlags() & MolBond.CTUMASK;
            if (b.getType() != 2 || (ct != MolBond.CIS && ct != MolBond.TRANS)) {
                continue;
            }
            MolAtom r1 = refNeighbour(m, b.getAtom1(), b.getAtom2());
            MolAtom r2 = refNeighbour(m, b.getAtom2(), b.getAtom1());
            if (r1 == null || r2 == null) {
                continue;
            }
            IBond l1 = ac.getBond(m.indexOf(b.getAtom1().getBondTo(r1)));
            IBond l2 = ac.getBond(m.indexOf(b.getAtom2().getBondTo(r2)));
            ac.addStereoElement(new DoubleBondStereochemistry(ac.getBond(k), new IBond[]{l1, l2},
                    ct == MolBond.CIS ? IDoubleBondStereochemistry.Conformation.TOGETHER
                            : IDoubleBondStereochemistry.Conformation.OPPOSITE));
        }
        if (m.getSgroupCount() > 0) {
            ac.setProperty(CDKConstants.CTAB_SGROUPS, toCdkSgroups(m, ac));
        }
        return ac;
    }

    private static int groupInfo(MolAtom a, boolean abs) {
        int num = Math.max(1, a.getStereoGroupNumber()) << IStereoElement.GRP_NUM_SHIFT;
        switch (a.getStereoGroupType()) {
            case 2: return IStereoElement.GRP_REL | num;
            case 3: return IStereoElement.GRP_RAC | num;
            case 1: return IStereoElement.GRP_ABS;
            // A centre with no stereo group type is absolute when the molecule is flagged
            // absolute, and otherwise falls into racemic group 1.
            default: return abs ? IStereoElement.GRP_ABS : IStereoElement.GRP_RAC | (1 << IStereoElement.GRP_NUM_SHIFT);
        }
    }

    /** Neighbour indexes in ascending order, a single hydrogen neighbour moved to the end. */
    private static int[] sortedNeighbours(Molecule m, MolAtom a) {
        int n = a.getBondCount();
        Integer[] idx = new Integer[n];
        for (int k = 0; k < n; k++) {
            idx[k] = m.indexOf(a.getLigand(k));
        }
        Arrays.sort(idx, (x, y) -> Integer.compare(key(m, x), key(m, y)));
        return Arrays.stream(idx).mapToInt(Integer::intValue).toArray();
    }

    private static int key(Molecule m, int i) {
        // Hydrogen neighbours sort after every heavy-atom index but keep their index order among
        // themselves. For example, neighbours 5, 2 (a hydrogen) and 7 get keys 5, MAX/2+2 and 7,
        // so they sort as 5, 7, 2.
        return m.getAtom(i).getAtno() == 1 ? Integer.MAX_VALUE / 2 + i : i;
    }

    /** The lowest-index neighbour of a double bond end other than the other end. */
    static MolAtom refNeighbour(Molecule m, MolAtom end, MolAtom other) {
        MolAtom best = null;
        for (int k = 0; k < end.getBondCount(); k++) {
            MolAtom l = end.getLigand(k);
            if (l != other && (best == null || m.indexOf(l) < m.indexOf(best))) {
                best = l;
            }
        }
        return best;
    }

    private static List<org.openscience.cdk.sgroup.Sgroup> toCdkSgroups(Molecule m, IAtomContainer ac) {
        Map<Sgroup, org.openscience.cdk.sgroup.Sgroup> map = new IdentityHashMap<>();
        List<org.openscience.cdk.sgroup.Sgroup> out = new ArrayList<>();
        for (Sgroup sg : m.getSgroupArray()) {
            org.openscience.cdk.sgroup.Sgroup c = new org.openscience.cdk.sgroup.Sgroup();
            Set<IAtom> in = new HashSet<>();
            for (MolAtom a : sg.getAtomArray()) {
                IAtom x = ac.getAtom(m.indexOf(a));
                c.addAtom(x);
                in.add(x);
            }
            switch (sg.getSgroupType()) {
                case DATA:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabData);
                    c.putValue(SgroupKey.DataFieldName, ((DataSgroup) sg).getFieldName());
                    c.putValue(SgroupKey.Data, ((DataSgroup) sg).getData());
                    break;
                case MULTIPLE:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabMultipleGroup);
                    Set<IAtom> parents = new HashSet<>();
                    for (MolAtom a : ((MultipleSgroup) sg).getRepeatingUnitAtoms()) {
                        parents.add(ac.getAtom(m.indexOf(a)));
                    }
                    c.putValue(SgroupKey.CtabParentAtomList, parents);
                    break;
                case SRU:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabStructureRepeatUnit);
                    c.putValue(SgroupKey.CtabConnectivity, ((RepeatingUnitSgroup) sg).getConnectivity());
                    break;
                case SUPERATOM:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabAbbreviation);
                    break;
                case COPOLYMER:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabCopolymer);
                    break;
                case MIXTURE:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabMixture);
                    break;
                case COMPONENT:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabComponent);
                    break;
                case FORMULATION:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabFormulation);
                    break;
                default:
                    c.setType(org.openscience.cdk.sgroup.SgroupType.CtabGeneric);
            }
            if (sg.getSubscript() != null) {
                c.setSubscript(sg.getSubscript());
            }
            if (sg.getSgroupType() != SgroupType.DATA) {
                for (IBond b : ac.bonds()) {
                    if (in.contains(b.getBegin()) != in.contains(b.getEnd())) {
                        c.addBond(b);
                    }
                }
            }
            map.put(sg, c);
            out.add(c);
        }
        for (Map.Entry<Sgroup, org.openscience.cdk.sgroup.Sgroup> e : map.entrySet()) {
            Sgroup p = e.getKey().getParentSgroup();
            if (p != null && map.containsKey(p)) {
                e.getValue().addParent(map.get(p));
            }
        }
        return out;
    }

    // ---- CDK to stand-in

    /** A stand-in copy of a CDK molecule, atoms and bonds in the same order. */
    public static Molecule fromCdk(IAtomContainer ac) {
        Molecule m = new Molecule();
        m.setName(ac.getTitle());
        boolean has3d = false;
        boolean has2d = false;
        for (IAtom x : ac.atoms()) {
            if (x.getPoint3d() != null) {
                has3d = true;
            } else if (x.getPoint2d() != null) {
                has2d = true;
            }
        }
        int dim = has3d ? 3 : has2d ? 2 : 0;
        m.setDim(dim);
        for (IAtom x : ac.atoms()) {
            MolAtom a;
            Integer z = x.getAtomicNumber();
            if (x instanceof IPseudoAtom || z == null || z == 0) {
                a = new MolAtom(MolAtom.PSEUDO);
                a.setAliasstr(x instanceof IPseudoAtom ? ((IPseudoAtom) x).getLabel() : x.getSymbol());
            } else {
                a = new MolAtom(z);
            }
            a.setCharge(x.getFormalCharge() == null ? 0 : x.getFormalCharge());
            a.setMassno(x.getMassNumber() == null ? 0 : x.getMassNumber());
            if (x.getPoint3d() != null) {
                a.setXYZ(x.getPoint3d().x, x.getPoint3d().y, x.getPoint3d().z);
            } else if (x.getPoint2d() != null) {
                a.setXYZ(x.getPoint2d().x, x.getPoint2d().y, 0);
            }
            Object map = x.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            if (map instanceof Integer) {
                a.setAtomMap((Integer) map);
            }
            a.setRadical(ac.getConnectedSingleElectronsCount(x));
            m.add(a);
        }
        for (IBond cb : ac.bonds()) {
            MolAtom a1 = m.getAtom(ac.indexOf(cb.getBegin()));
            MolAtom a2 = m.getAtom(ac.indexOf(cb.getEnd()));
            IBond.Stereo st = cb.getStereo();
            if (st == IBond.Stereo.UP_INVERTED || st == IBond.Stereo.DOWN_INVERTED
                    || st == IBond.Stereo.UP_OR_DOWN_INVERTED) {
                MolAtom t = a1;
                a1 = a2;
                a2 = t;
            }
            int type;
            if (cb.isAromatic()) {
                type = MolBond.AROMATIC;
            } else if (cb.getOrder() == null || cb.getOrder() == IBond.Order.UNSET) {
                type = 1;
            } else {
                // Orders above triple, such as CDK's quadruple, are capped at 3, so they come back
                // as triple bonds.
                type = Math.min(3, cb.getOrder().numeric());
            }
            MolBond b = new MolBond(a1, a2, type);
            if (st != null) {
                switch (st) {
                    case UP: case UP_INVERTED: b.setFlags(MolBond.UP, MolBond.STEREO1_MASK); break;
                    case DOWN: case DOWN_INVERTED: b.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK); break;
                    case UP_OR_DOWN: case UP_OR_DOWN_INVERTED: b.setFlags(MolBond.WAVY, MolBond.STEREO1_MASK); break;
                    case E_OR_Z: b.setFlags(MolBond.CTUNSPEC, MolBond.CTUMASK); break;
                    default:
                }
            }
            m.add(b);
        }
        // Implicit H: kept to the valence model unless the source says otherwise.
        for (int i = 0; i < ac.getAtomCount(); i++) {
            Integer h = ac.getAtom(i).getImplicitHydrogenCount();
            MolAtom a = m.getAtom(i);
            if (h != null && h != a.autoImplicitH()) {
                a.setImplicitHcount(h);
            } else if (h != null) {
                a.storeImplicitHcount(h);
            }
        }
        m.setAbsStereo(copyStereo(ac, m));
        List<org.openscience.cdk.sgroup.Sgroup> sgs = ac.getProperty(CDKConstants.CTAB_SGROUPS);
        if (sgs != null) {
            fromCdkSgroups(ac, m, sgs);
        }
        return m;
    }

    /** The implicit H count the valence model gives the atom (writers record counts that differ). */
    public static int modelImplicitHcount(MolAtom a) {
        return a.autoImplicitH();
    }

    /** A pseudo atom with the given label. */
    public static MolAtom pseudoAtom(String label) {
        MolAtom a = new MolAtom(MolAtom.PSEUDO);
        a.setAliasstr(label);
        return a;
    }

    /**
     * A query molecule from a parsed SMARTS: atoms with the element the query names (pseudo atoms
     * otherwise), bonds with the order it names (aromatic, or single otherwise); the SMARTS text is
     * kept for searching.
     */
    public static Molecule fromQuery(IAtomContainer q, String smarts) {
        Molecule m = new Molecule();
        for (IAtom x : q.atoms()) {
            int z = x instanceof QueryAtom ? element(((QueryAtom) x).getExpression()) : 0;
            MolAtom a = z > 0 ? new MolAtom(z) : pseudoAtom("*");
            Object map = x.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            if (map instanceof Integer) {
                a.setAtomMap((Integer) map);
            }
            m.add(a);
        }
        for (IBond b : q.bonds()) {
            int type = 1;
            if (b instanceof QueryBond) {
                Expr e = ((QueryBond) b).getExpression();
                switch (e.type()) {
                    case ORDER: type = e.value(); break;
                    case ALIPHATIC_ORDER: type = e.value(); break;
                    case IS_AROMATIC: type = MolBond.AROMATIC; break;
                    default: type = 1;
                }
            }
            m.add(new MolBond(m.getAtom(q.indexOf(b.getBegin())), m.getAtom(q.indexOf(b.getEnd())), type));
        }
        m.setQuerySmarts(smarts);
        return m;
    }

    private static int element(Expr e) {
        switch (e.type()) {
            case ELEMENT:
            case ALIPHATIC_ELEMENT:
            case AROMATIC_ELEMENT:
                return e.value();
            case AND:
                int l = element(e.left());
                return l > 0 ? l : element(e.right());
            default:
                return 0;
        }
    }

    /**
     * Sets the parities, stereo groups and cis/trans flags of the molecule from CDK's stereo
     * elements; returns whether any tetrahedral centre is absolute.
     */
    private static boolean copyStereo(IAtomContainer ac, Molecule m) {
        boolean abs = false;
        for (IStereoElement<?, ?> se : ac.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) se;
                int focus = ac.indexOf(tc.getChiralAtom());
                IAtom[] lig = tc.getLigands();
                int[] key = new int[4];
                for (int n = 0; n < 4; n++) {
                    int li = ac.indexOf(lig[n]);
                    key[n] = li == focus ? Integer.MAX_VALUE : key(m, li);
                }
                boolean cw = tc.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE;
                // Each swap between CDK's ligand order and the molfile neighbour order reverses
                // the winding, so an odd inversion count flips the parity. The focus atom, which
                // stands for an implicit hydrogen, gets the highest key and so goes last. For
                // example, keys 3, 1, 9, MAX give one inversion, so CLOCKWISE becomes parity 2.
                if (inversions(key) % 2 == 1) {
                    cw = !cw;
                }
                MolAtom a = m.getAtom(focus);
                a.setParityValue(cw ? 1 : 2);
                int g = tc.getGroupInfo();
                int type = g & IStereoElement.GRP_TYPE_MASK;
                if (type == IStereoElement.GRP_ABS) {
                    a.setStereoGroupType(1);
                    abs = true;
                } else {
                    a.setStereoGroupType(type == IStereoElement.GRP_RAC ? 3 : 2);
                    a.setStereoGroupNumber((g & IStereoElement.GRP_NUM_MASK) >>> IStereoElement.GRP_NUM_SHIFT);
                }
            } else if (se instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry db = (IDoubleBondStereochemistry) se;
                MolBond b = m.getBond(ac.indexOf(db.getStereoBond()));
                boolean together = db.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER;
                for (IBond lb : db.getBonds()) {
                    IAtom shared = lb.contains(db.getStereoBond().getBegin()) ? db.getStereoBond().getBegin()
                            : db.getStereoBond().getEnd();
                    MolAtom end = m.getAtom(ac.indexOf(shared));
                    MolAtom lig = m.getAtom(ac.indexOf(lb.getOther(shared)));
                    if (refNeighbour(m, end, b.getOtherAtom(end)) != lig) {
                        together = !together;
                    }
                }
                b.setFlags(together ? MolBond.CIS : MolBond.TRANS, MolBond.CTUMASK);
            }
        }
        return abs;
    }

    /** Finds the stereo that the 2D wedges or 3D coordinates of the molecule show, as parities and cis/trans flags. */
    public static void perceiveStereo(Molecule m) {
        if (m.getDim() == 0) {
            return;
        }
        IAtomContainer ac = toCdk(m);
        ac.setStereoElements(m.getDim() == 3 ? StereoElementFactory.using3DCoordinates(ac).createAll()
                : StereoElementFactory.using2DCoordinates(ac).createAll());
        m.setAbsStereo(copyStereo(ac, m));
    }

    /**
     * Makes the wedges of the CDK copy of a 2D molecule show its parities: if the molecule's
     * wedges give other parities than it holds (or none), they are laid out again by CDK.
     */
    public static void wedgesFromParities(Molecule m, IAtomContainer ac) {
        if (m.getDim() != 2 || !ac.stereoElements().iterator().hasNext()) {
            return;
        }
        Molecule probe = m.clone();
        for (int i = 0; i < probe.getAtomCount(); i++) {
            probe.setParity(i, 0);
        }
        perceiveStereo(probe);
        boolean same = true;
        for (int i = 0; i < m.getAtomCount(); i++) {
            same &= m.getParity(i) == probe.getParity(i);
        }
        if (same) {
            return;
        }
        for (IBond b : ac.bonds()) {
            if (b.getOrder() == IBond.Order.SINGLE || b.getOrder() == IBond.Order.UNSET) {
                b.setStereo(IBond.Stereo.NONE);
            }
        }
        try {
            java.lang.reflect.Method assign = Class.forName("org.openscience.cdk.layout.NonplanarBonds")
                    .getDeclaredMethod("assign", IAtomContainer.class);
            assign.setAccessible(true);
            assign.invoke(null, ac);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // The wedges stay off; the molfile's parity column still holds the stereo.
        }
    }

    private static int inversions(int[] key) {
        int n = 0;
        for (int i = 0; i < key.length; i++) {
            for (int j = i + 1; j < key.length; j++) {
                if (key[i] > key[j]) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void fromCdkSgroups(IAtomContainer ac, Molecule m, List<org.openscience.cdk.sgroup.Sgroup> sgs) {
        Map<org.openscience.cdk.sgroup.Sgroup, Sgroup> map = new IdentityHashMap<>();
        for (org.openscience.cdk.sgroup.Sgroup c : sgs) {
            Sgroup sg;
            switch (c.getType()) {
                case CtabData:
                    DataSgroup d = new DataSgroup();
                    d.setFieldName(c.getValue(SgroupKey.DataFieldName));
                    d.setData(c.getValue(SgroupKey.Data));
                    sg = d;
                    break;
                case CtabMultipleGroup:
                    MultipleSgroup mg = new MultipleSgroup();
                    Collection<IAtom> parents = c.getValue(SgroupKey.CtabParentAtomList);
                    if (parents != null) {
                        for (IAtom x : parents) {
                            mg.addRepeatingUnitAtom(m.getAtom(ac.indexOf(x)));
                        }
                    }
                    sg = mg;
                    break;
                case CtabStructureRepeatUnit:
                    RepeatingUnitSgroup sru = new RepeatingUnitSgroup();
                    String con = c.getValue(SgroupKey.CtabConnectivity);
                    if (con != null) {
                        sru.setConnectivity(con);
                    }
                    sg = sru;
                    break;
                case CtabAbbreviation:
                    sg = new Sgroup(SgroupType.SUPERATOM);
                    break;
                case CtabCopolymer:
                    sg = new Sgroup(SgroupType.COPOLYMER);
                    break;
                case CtabMixture:
                    sg = new Sgroup(SgroupType.MIXTURE);
                    break;
                case CtabComponent:
                    sg = new Sgroup(SgroupType.COMPONENT);
                    break;
                case CtabFormulation:
                    sg = new Sgroup(SgroupType.FORMULATION);
                    break;
                case CtabGeneric:
                    sg = new Sgroup(SgroupType.GENERIC);
                    break;
                default:
                    continue;
            }
            if (c.getSubscript() != null) {
                sg.setSubscript(c.getSubscript());
            }
            TreeMap<Integer, MolAtom> ordered = new TreeMap<>();
            for (IAtom x : c.getAtoms()) {
                ordered.put(ac.indexOf(x), m.getAtom(ac.indexOf(x)));
            }
            ordered.values().forEach(sg::add);
            m.addSgroup(sg);
            map.put(c, sg);
        }
        for (Map.Entry<org.openscience.cdk.sgroup.Sgroup, Sgroup> e : map.entrySet()) {
            for (org.openscience.cdk.sgroup.Sgroup p : e.getKey().getParents()) {
                if (map.containsKey(p)) {
                    e.getValue().setParentSgroup(map.get(p));
                }
            }
        }
    }

    // ---- chemistry

    /** Marks aromatic rings (Daylight model) of the molecule with aromatic bonds. */
    static void aromatize(Molecule m) {
        IAtomContainer ac = toCdk(m);
        try {
            kekulizeIfNeeded(ac);
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(ac);
        } catch (CDKException e) {
            return;
        }
        int[] h = hCounts(m);
        for (int k = 0; k < ac.getBondCount(); k++) {
            if (ac.getBond(k).isAromatic()) {
                m.getBond(k).setType(MolBond.AROMATIC);
            }
        }
        keepHCounts(m, h);
    }

    /** Turns aromatic bonds into a Kekulé form; left as they are if none exists. */
    static void dearomatize(Molecule m) {
        IAtomContainer ac = toCdk(m);
        try {
            kekulizeIfNeeded(ac);
        } catch (CDKException e) {
            return;
        }
        int[] h = hCounts(m);
        for (int k = 0; k < ac.getBondCount(); k++) {
            MolBond b = m.getBond(k);
            if (b.getType() == MolBond.AROMATIC) {
                b.setType(ac.getBond(k).getOrder().numeric());
            }
        }
        keepHCounts(m, h);
    }

    private static int[] hCounts(Molecule m) {
        int[] h = new int[m.getAtomCount()];
        for (int i = 0; i < h.length; i++) {
            h[i] = m.getAtom(i).getImplicitHcount();
        }
        return h;
    }

    /** Keeps the H counts across bond type changes: fixed where the valence model would now give another. */
    private static void keepHCounts(Molecule m, int[] h) {
        for (int i = 0; i < h.length; i++) {
            MolAtom a = m.getAtom(i);
            if (a.autoImplicitH() != h[i]) {
                a.setImplicitHcount(h[i]);
            } else {
                a.storeImplicitHcount(h[i]);
            }
        }
    }

    /** Gives bond orders to aromatic bonds that have none. */
    public static void kekulizeIfNeeded(IAtomContainer ac) throws CDKException {
        for (IBond b : ac.bonds()) {
            if (b.getOrder() == null || b.getOrder() == IBond.Order.UNSET) {
                Kekulization.kekulize(ac);
                return;
            }
        }
    }

    static double mass(Molecule m, boolean exact) {
        Isotopes iso;
        try {
            iso = Isotopes.getInstance();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        double h = exact ? iso.getMajorIsotope(1).getExactMass() : iso.getNaturalMass(1);
        double sum = 0;
        for (MolAtom a : m.atoms()) {
            if (a.isPseudo() || a.getAtno() <= 0) {
                continue;
            }
            if (a.getMassno() > 0) {
                IIsotope i = iso.getIsotope(MolAtom.symbolOf(a.getAtno()), a.getMassno());
                // An isotope that CDK's table does not know falls back to its mass number as its
                // mass.
                sum += i != null ? i.getExactMass() : a.getMassno();
            } else if (exact) {
                IIsotope i = iso.getMajorIsotope(a.getAtno());
                sum += i == null ? 0 : i.getExactMass();
            } else {
                sum += iso.getNaturalMass(a.getAtno());
            }
            // Implicit hydrogens always count at the major hydrogen isotope's exact mass or at
            // hydrogen's natural mass, whatever the heavy atom's mass number is.
            sum += h * a.getImplicitHcount();
        }
        return sum;
    }

    /** The formula in Hill order (C, H, then the others alphabetically). */
    static String formula(Molecule m) {
        Map<String, Integer> count = new HashMap<>();
        for (MolAtom a : m.atoms()) {
            if (a.isPseudo()) {
                continue;
            }
            count.merge(MolAtom.symbolOf(a.getAtno()), 1, Integer::sum);
            if (a.getImplicitHcount() > 0) {
                count.merge("H", a.getImplicitHcount(), Integer::sum);
            }
        }
        StringBuilder sb = new StringBuilder();
        List<String> keys = new ArrayList<>(count.keySet());
        keys.sort(null);
        if (count.containsKey("C")) {
            keys.remove("C");
            keys.remove("H");
            keys.add(0, "C");
            if (count.containsKey("H")) {
                keys.add(1, "H");
            }
        }
        for (String k : keys) {
            sb.append(k);
            // A count of 1 is left out, as is usual in formulas. Pseudo atoms add nothing to the
            // formula, not even their implicit hydrogens.
            if (count.get(k) > 1) {
                sb.append(count.get(k));
            }
        }
        return sb.toString();
    }
}
