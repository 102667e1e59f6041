/* Stand-in for the framework's MolAtom: one atom of a Molecule (element, charge, isotope, implicit H, coordinates, stereo group, map number). */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MolAtom {

    /** Atomic number of pseudo atoms (aliases, R-groups, unknown symbols). */
    static final int PSEUDO = 128;

    private static final String[] SYMBOLS = {"",
        "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne", "Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar",
        "K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As", "Se", "Br", "Kr",
        "Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", "Sb", "Te", "I", "Xe",
        "Cs", "Ba", "La", "Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb", "Lu",
        "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg", "Tl", "Pb", "Bi", "Po", "At", "Rn",
        "Fr", "Ra", "Ac", "Th", "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm", "Md", "No", "Lr",
        "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds", "Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og"};

    private final int atno;
    private int charge;
    private int massno;
    private int radical;
    private int implicitH = -1;
    private boolean hFixed;
    private double x, y, z;
    private int atomMap;
    private int flags;
    private boolean selected;
    private int parity;
    private int stereoGroupType;
    private int stereoGroupNumber;
    private String aliasstr;
    private Map<String, Object> props;
    Molecule parent;
    final List<MolBond> bonds = new ArrayList<>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y) {
        this(atno, x, y, 0);
    }

    public MolAtom(int atno, double x, double y, double z) {
        this.atno = atno;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The element symbol of an atomic number ("" for none). */
    public static String symbolOf(int atno) {
        return atno > 0 && atno < SYMBOLS.length ? SYMBOLS[atno] : "";
    }

    /** The atomic number of an element symbol, 0 if it is none. */
    public static int numOf(String symbol) {
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equalsIgnoreCase(symbol)) {
                return i;
            }
        }
        return 0;
    }

    public int getAtno() {
        return atno;
    }

    public String getSymbol() {
        return isPseudo() ? (aliasstr == null ? "*" : aliasstr) : symbolOf(atno);
    }

    public boolean isPseudo() {
        return atno == PSEUDO;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String s) {
        aliasstr = s;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    /**
     * The implicit hydrogen count: the value stored by import, setImplicitHcount or valenceCheck,
     * or, for an atom that never had one, the one the valence model gives now.
     */
    public int getImplicitHcount() {
        return implicitH >= 0 ? implicitH : autoImplicitH();
    }

    /** Fixes the implicit hydrogen count (valenceCheck keeps it); a negative value lets the valence model decide again. */
    public void setImplicitHcount(int h) {
        implicitH = h;
        hFixed = h >= 0;
    }

    /** Stores a count that valenceCheck may compute again. */
    void storeImplicitHcount(int h) {
        implicitH = h;
        hFixed = false;
    }

    int autoImplicitH() {
        return Math.max(0, defaultValence() - valenceSum() - Math.abs(radical));
    }

    /**
     * Whether this atom is a hydrogen that could be made implicit: a plain H (no isotope unless the
     * option's bit 2 allows it, no charge, no map number) with one single, non-wedged bond to a
     * non-H atom.
     */
    public boolean isImplicitizableH(int options) {
        if (atno != 1 || charge != 0 || radical != 0 || atomMap != 0 || bonds.size() != 1) {
            return false;
        }
        if (massno != 0 && (options & 2) == 0) {
            return false;
        }
        MolBond b = bonds.get(0);
        return b.getType() == 1 && b.getOtherAtom(this).getAtno() != 1 && (b.getFlags() & MolBond.STEREO1_MASK) == 0;
    }

    /** Sum of bond orders of this atom (aromatic bonds count one each, plus one for the atom). */
    int valenceSum() {
        int sum = 0;
        int arom = 0;
        for (MolBond b : bonds) {
            int t = b.getType();
            if (t == MolBond.AROMATIC) {
                arom++;
            } else if (t >= 1 && t <= 3) {
                sum += t;
            } else {
                sum += 1;
            }
        }
        if (arom > 0) {
            sum += arom + 1;
        }
        return sum;
    }

    /** The smallest allowed valence of the element (shifted by charge) not below the bond order sum. */
    int defaultValence() {
        if (isPseudo()) {
            return 0;
        }
        int[] v = Valences.of(atno, charge);
        if (v == null) {
            return 0;
        }
        int sum = valenceSum() + Math.abs(radical);
        for (int val : v) {
            if (val >= sum) {
                return val;
            }
        }
        return v[v.length - 1];
    }

    /** Flag set by valenceCheck when the atom has more bonds than its element allows at its charge. */
    static final int CHARGE_NEEDED = 0x8000;

    /**
     * Checks the valence of this atom: an implicit H count not fixed by setImplicitHcount is
     * computed again from the valence model, and the flag 0x8000 is set if the bonds exceed the
     * element's largest valence at the atom's charge (so a charge is needed for them).
     */
    public void valenceCheck() {
        if (!hFixed) {
            implicitH = autoImplicitH();
        }
        flags = hasValenceError() ? (flags | CHARGE_NEEDED) : (flags & ~CHARGE_NEEDED);
    }

    public boolean hasValenceError() {
        int[] v = isPseudo() ? null : Valences.of(atno, charge);
        if (v == null) {
            return false;
        }
        int arom = 0;
        int sum = 0;
        for (MolBond b : bonds) {
            int t = b.getType();
            sum += t == MolBond.AROMATIC ? 1 : t >= 1 && t <= 3 ? t : 1;
            arom += t == MolBond.AROMATIC ? 1 : 0;
        }
        return sum + (arom > 0 ? 1 : 0) - (arom > 2 ? 1 : 0) + getImplicitHcount() + Math.abs(radical)
                > v[v.length - 1] + (arom > 0 ? 1 : 0);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int f) {
        flags = f;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3 getLocation() {
        return new DPoint3(x, y, z);
    }

    public Molecule getParent() {
        return parent;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    /** The bond between this atom and the other one, null if they are not bonded. */
    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int map) {
        atomMap = map;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    /** The tetrahedral parity: 0 none, 1 odd, 2 even (as in a molfile's atom block). */
    public int getParity() {
        return parity;
    }

    void setParityValue(int p) {
        parity = p;
    }

    /** Enhanced stereo group type: 0 none, 1 ABS, 2 OR, 3 AND. */
    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public void setStereoGroupType(int t) {
        stereoGroupType = t;
    }

    public int getStereoGroupNumber() {
        return stereoGroupNumber;
    }

    public void setStereoGroupNumber(int n) {
        stereoGroupNumber = n;
    }

    public void putProperty(String key, Object value) {
        if (props == null) {
            props = new HashMap<>();
        }
        props.put(key, value);
    }

    public Object getProperty(String key) {
        return props == null ? null : props.get(key);
    }

    public void removeProperty(String key) {
        if (props != null) {
            props.remove(key);
        }
    }

    /** The keys of the atom's properties (a painter shows them). */
    public java.util.Set<String> getPropertyKeys() {
        return props == null ? java.util.Collections.emptySet() : java.util.Collections.unmodifiableSet(props.keySet());
    }

    /** A copy of this atom with no bonds and no parent. */
    @Override
    public MolAtom clone() {
        MolAtom a = new MolAtom(atno, x, y, z);
        a.charge = charge;
        a.massno = massno;
        a.radical = radical;
        a.implicitH = implicitH;
        a.hFixed = hFixed;
        a.atomMap = atomMap;
        a.flags = flags;
        a.selected = selected;
        a.parity = parity;
        a.stereoGroupType = stereoGroupType;
        a.stereoGroupNumber = stereoGroupNumber;
        a.aliasstr = aliasstr;
        if (props != null) {
            a.props = new HashMap<>(props);
        }
        return a;
    }

    @Override
    public String toString() {
        return getSymbol() + (charge == 0 ? "" : (charge > 0 ? "+" : "") + charge);
    }

    /** Default valences of the elements, shifted to the isoelectronic element for charged atoms. */
    private static final class Valences {

        static int[] of(int atno, int charge) {
            int z = atno;
            // Charged atoms of groups 13-17 follow their isoelectronic neighbours (N+ like C, O- like F).
            if (charge != 0 && (isMainGroup(atno))) {
                z = atno - charge;
                if (!isMainGroup(z) || period(z) != period(atno)) {
                    return null;
                }
            } else if (charge != 0) {
                return null;
            }
            switch (z) {
                case 1: return new int[]{1};
                case 5: case 13: return new int[]{3};
                case 6: case 14: case 32: case 50: case 82: return new int[]{4};
                case 7: return new int[]{3};
                case 15: case 33: case 51: return new int[]{3, 5};
                case 8: return new int[]{2};
                case 16: case 34: case 52: return new int[]{2, 4, 6};
                case 9: return new int[]{1};
                case 17: case 35: case 53: return new int[]{1, 3, 5, 7};
                case 2: case 10: case 18: case 36: case 54: case 86: return new int[]{0};
                default: return null;
            }
        }

        private static boolean isMainGroup(int z) {
            return (z >= 5 && z <= 10) || (z >= 13 && z <= 18) || (z >= 31 && z <= 36)
                    || (z >= 49 && z <= 54) || (z >= 81 && z <= 86);
        }

        private static int period(int z) {
            return z <= 2 ? 1 : z <= 10 ? 2 : z <= 18 ? 3 : z <= 36 ? 4 : z <= 54 ? 5 : 6;
        }
    }
}
