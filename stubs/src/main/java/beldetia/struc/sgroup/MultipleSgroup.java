/* Stand-in for the framework's MultipleSgroup: n copies of a repeating unit, all atoms kept expanded. */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import java.util.ArrayList;
import java.util.List;

public class MultipleSgroup extends Sgroup {

    private final List<MolAtom> unit = new ArrayList<>();

    public MultipleSgroup() {
        super(SgroupType.MULTIPLE);
    }

    /** The multiplier, read from the subscript (1 if it is not a number). */
    public int getMultiplier() {
        try {
            return Integer.parseInt(getSubscript().trim());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    public void addRepeatingUnitAtom(MolAtom a) {
        unit.add(a);
    }

    /** The atoms of one copy of the unit; all atoms if no unit was given. */
    public MolAtom[] getRepeatingUnitAtoms() {
        if (unit.isEmpty()) {
            return getAtomArray();
        }
        List<MolAtom> in = new ArrayList<>();
        for (MolAtom a : unit) {
            if (contains(a)) {
                in.add(a);
            }
        }
        return in.toArray(new MolAtom[0]);
    }

    @Override
    protected void copyAtomLists(Sgroup copy, java.util.function.UnaryOperator<MolAtom> map) {
        for (MolAtom a : unit) {
            MolAtom c = map.apply(a);
            if (c != null) {
                ((MultipleSgroup) copy).unit.add(c);
            }
        }
    }

    @Override
    protected Sgroup newInstance() {
        return new MultipleSgroup();
    }
}
