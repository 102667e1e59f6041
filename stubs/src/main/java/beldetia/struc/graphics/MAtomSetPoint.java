/* Stand-in for the framework's MAtomSetPoint: a point at the centre of a set of atoms. */
package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

public class MAtomSetPoint {

    private final MolAtom[] atoms;

    public MAtomSetPoint(MolAtom[] atoms) {
        this.atoms = atoms;
    }

    public MolAtom[] getAtoms() {
        return atoms;
    }

    /** The centre of the atoms' coordinates. */
    public DPoint3 getLocation() {
        DPoint3 p = new DPoint3();
        for (MolAtom a : atoms) {
            p.x += a.getX() / atoms.length;
            p.y += a.getY() / atoms.length;
            p.z += a.getZ() / atoms.length;
        }
        return p;
    }
}
