/* Stand-in for the framework's Ring: tells which atoms of a molecule are in a ring (CDK's ring search). */
package beldetia.calculations;

import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.ringsearch.RingSearch;

public class Ring {

    private IAtomContainer container;
    private RingSearch rings;

    public void setMolecule(Molecule mol) {
        container = CdkMolecules.toCdk(mol);
        rings = new RingSearch(container);
    }

    /** Whether the atom of the molecule set last is in a ring. */
    public boolean isRingAtom(int atomIndex) {
        return rings.cyclic(atomIndex);
    }
}
