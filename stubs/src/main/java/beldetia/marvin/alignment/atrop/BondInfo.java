/* Stand-in for the framework's BondInfo: the scanned bond, by its index and the indices of its two atoms. */
package beldetia.marvin.alignment.atrop;

public final class BondInfo {

    private final int bondIndex;
    private final int atom1Index;
    private final int atom2Index;

    public BondInfo(int bondIndex, int atom1Index, int atom2Index) {
        this.bondIndex = bondIndex;
        this.atom1Index = atom1Index;
        this.atom2Index = atom2Index;
    }

    public int getAtom1Index() {
        return atom1Index;
    }

    public int getAtom2Index() {
        return atom2Index;
    }

    public int getBondIndex() {
        return bondIndex;
    }
}
