/* Stand-in for the framework's MolBond: a bond between two MolAtoms; its flags hold the type (low 4 bits), the wedge (16 up, 32 down, 48 either) and the double bond's cis/trans bits (64 trans, 128 cis, 256 unspecified, relative to the lowest-index neighbours of its ends). */
package beldetia.struc;

public class MolBond {

    public static final int AROMATIC = 4;
    public static final int TYPE_MASK = 0xF;
    public static final int UP = 16;
    public static final int DOWN = 32;
    public static final int WAVY = 48;
    public static final int STEREO1_MASK = 48;
    public static final int TRANS = 64;
    public static final int CIS = 128;
    public static final int CTUNSPEC = 256;
    public static final int CTUMASK = 448;

    private MolAtom atom1;
    private MolAtom atom2;
    private int flags;
    Molecule parent;

    public MolBond(MolAtom a1, MolAtom a2) {
        this(a1, a2, 1);
    }

    public MolBond(MolAtom a1, MolAtom a2, int type) {
        atom1 = a1;
        atom2 = a2;
        flags = type & TYPE_MASK;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 ? atom2 : a == atom2 ? atom1 : null;
    }

    /** The bond order: 1, 2, 3, or AROMATIC (4). */
    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int type) {
        flags = (flags & ~TYPE_MASK) | (type & TYPE_MASK);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int f) {
        flags = f;
    }

    /** Sets the bits of the mask to those of the value. */
    public void setFlags(int value, int mask) {
        flags = (flags & ~mask) | (value & mask);
    }

    /** Swaps the two ends (a wedge then starts at the other atom). */
    public void swap() {
        MolAtom a = atom1;
        atom1 = atom2;
        atom2 = a;
    }

    public Molecule getParent() {
        return parent;
    }

    /** A copy of this bond between the given atoms. */
    public MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond b = new MolBond(a1, a2);
        b.flags = flags;
        return b;
    }

    @Override
    public String toString() {
        return atom1 + (getType() == 2 ? "=" : getType() == 3 ? "#" : getType() == AROMATIC ? ":" : "-") + atom2;
    }
}
