/* Stand-in for the framework's Sgroup: a typed group of atoms of a molecule (superatom, multiple, repeating unit, data). */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class Sgroup {

    private final SgroupType type;
    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<Sgroup> children = new ArrayList<>();
    private Sgroup parent;
    private String subscript;

    public Sgroup(SgroupType type) {
        this.type = type;
    }

    public SgroupType getSgroupType() {
        return type;
    }

    public void add(MolAtom atom) {
        if (!atoms.contains(atom)) {
            atoms.add(atom);
        }
    }

    public boolean contains(MolAtom atom) {
        return atoms.contains(atom);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    void removeAtom(MolAtom atom) {
        atoms.remove(atom);
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public Sgroup getParentSgroup() {
        return parent;
    }

    public void setParentSgroup(Sgroup p) {
        if (parent != null) {
            parent.children.remove(this);
        }
        parent = p;
        if (p != null) {
            p.children.add(this);
        }
    }

    public int getChildSgroupCount() {
        return children.size();
    }

    public Sgroup getChildSgroup(int i) {
        return children.get(i);
    }

    /** A copy of this group with the same type and values (atoms, parent and children not copied). */
    protected Sgroup newInstance() {
        Sgroup s = new Sgroup(type);
        s.subscript = subscript;
        return s;
    }

    Sgroup cloneWith(List<MolAtom> atomMap, List<MolAtom> oldAtoms) {
        Sgroup s = newInstance();
        s.subscript = subscript;
        for (MolAtom a : atoms) {
            int i = oldAtoms.indexOf(a);
            if (i >= 0 && atomMap.get(i) != null) {
                s.atoms.add(atomMap.get(i));
            }
        }
        copyAtomLists(s, a -> {
            int i = oldAtoms.indexOf(a);
            return i < 0 ? null : atomMap.get(i);
        });
        return s;
    }

    /** Copies atom lists a subclass keeps besides the group's atoms into the copy, through the atom map. */
    protected void copyAtomLists(Sgroup copy, java.util.function.UnaryOperator<MolAtom> map) {
    }

    @Override
    public String toString() {
        return type + (subscript == null ? "" : " " + subscript) + " " + atoms.size() + " atoms";
    }
}
