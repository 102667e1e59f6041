/* Stand-in for the framework's MDocument: a document holding a main molecule, graphical objects and checker marks. */
package beldetia.struc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class MDocument {

    /** A colour mark on a set of atoms, as a structure checker shows them. */
    public static class CheckerMark {

        private final MolAtom[] atoms;
        private final Object checker;
        private final Color color;

        public CheckerMark(MolAtom[] atoms, Object checker, Color color) {
            this.atoms = atoms;
            this.checker = checker;
            this.color = color;
        }

        public MolAtom[] getAtoms() {
            return atoms;
        }

        public Color getColor() {
            return color;
        }
    }

    private final MoleculeGraph main;
    private final List<Object> objects = new ArrayList<>();
    private final List<CheckerMark> marks = new ArrayList<>();

    public MDocument(MoleculeGraph mol) {
        main = mol;
        if (mol instanceof Molecule) {
            ((Molecule) mol).setDocument(this);
        }
    }

    public MoleculeGraph getMainMoleculeGraph() {
        return main;
    }

    public void addObject(Object o) {
        objects.add(o);
    }

    public int getObjectCount() {
        return objects.size();
    }

    public Object getObject(int i) {
        return objects.get(i);
    }

    public void addCheckerMark(CheckerMark mark) {
        marks.add(mark);
    }

    public CheckerMark[] getCheckerMarks() {
        return marks.toArray(new CheckerMark[0]);
    }

    public void clearCheckerMarks() {
        marks.clear();
    }
}
