/* Stand-in for the framework's MAtomSetPoint: a point at the centre of a set of atoms. */
package beldetia.struc.graphics;

import beldetia.struc.MolAtom;

public class MAtomSetPoint {

    private final MolAtom[] atoms;

    public MAtomSetPoint(MolAtom[] atoms) {
        this.atoms = atoms;
    }

    public MolAtom[] getAtoms() {
        return atoms;
    }
}
