/* Stand-in for the framework's DihedralScanStep: one step of a dihedral scan, its dihedral angle and the energy after optimization. */
package beldetia.marvin.alignment.atrop;

import java.util.Locale;

public final class DihedralScanStep {

    private final int index;
    private final double dihedral;
    private final double energy;

    /**
     * @param index 0-based step index
     * @param dihedral the dihedral angle set (degrees)
     * @param energy the energy after optimization (kcal/mol)
     */
    public DihedralScanStep(int index, double dihedral, double energy) {
        this.index = index;
        this.dihedral = dihedral;
        this.energy = energy;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "step %d: dihedral %.1f deg, energy %.4f", index, dihedral, energy);
    }
}
