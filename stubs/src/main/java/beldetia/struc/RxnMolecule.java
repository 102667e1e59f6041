/* Stand-in for the framework's RxnMolecule: a reaction held as one molecule of reactant and product fragments, with its arrow. */
package beldetia.struc;

public class RxnMolecule extends Molecule {

    private DPoint3[] arrow = {new DPoint3(), new DPoint3()};

    /** The molecule as a reaction, null if it is none. */
    public static RxnMolecule getReaction(Molecule mol) {
        return mol instanceof RxnMolecule ? (RxnMolecule) mol : null;
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    /** The tail and head of the reaction arrow. */
    public DPoint3[] getReactionArrow() {
        return arrow;
    }

    public void setReactionArrow(DPoint3[] arrow) {
        this.arrow = arrow;
    }

    @Override
    protected Molecule newInstance() {
        return new RxnMolecule();
    }
}
