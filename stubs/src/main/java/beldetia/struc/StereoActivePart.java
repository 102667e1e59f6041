/* Stand-in for the framework's StereoActivePart: one stereo-active atom of a stereo descriptor (a tetrahedral centre or a double bond end) and the indexes of its ligands. */
package beldetia.struc;

public final class StereoActivePart {

    private final int stereoActiveAtom;
    private final int[] ligands;

    public StereoActivePart(int stereoActiveAtom, int[] ligands) {
        this.stereoActiveAtom = stereoActiveAtom;
        this.ligands = ligands.clone();
    }

    /** The index of the stereo-active atom. */
    public int getStereoActiveAtom() {
        return stereoActiveAtom;
    }

    /** The indexes of the atom's ligands that take part in the stereo, in index order. */
    public int[] getLigands() {
        return ligands.clone();
    }
}
