/* Stand-in for the framework's MoleculeGraph: the atom-and-bond graph view of a molecule (Molecule is the one implementation). */
package beldetia.struc;

public abstract class MoleculeGraph extends MProduct {

    public abstract int getAtomCount();

    public abstract MolAtom getAtom(int i);

    public abstract int getBondCount();

    public abstract MolBond getBond(int i);

    public abstract int getDim();

    public abstract void setDim(int dim);
}
