package beldetia.calculations.ui.solubility.result;

import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.SolubilityCategory;

/**
 * <p>A solubility prediction as the result screen shows it: the molecule, the pH-dependent
 * solubilities, the intrinsic solubility and its category. Values are in the unit that was set
 * when the prediction ran.</p>
 */
public class SolubilityResult {

    private final Molecule molecule;
    /**
     * The array is stored and returned as passed, not copied. The caller and every view share one
     * array, and a change by any of them shows in all.
     */
    private final double[][] solubilities;
    private final double intrinsicSolubility;
    /**
     * May be null. The info pane and the report then leave out the category lines.
     */
    private final SolubilityCategory category;

    /**
     * @param molecule The calculated molecule.
     * @param solubilities Rows of {pH, solubility}.
     * @param intrinsicSolubility The intrinsic solubility.
     * @param category The category of the intrinsic solubility.
     */
    public SolubilityResult(Molecule molecule, double[][] solubilities, double intrinsicSolubility, SolubilityCategory category) {
        // No argument is checked here. SolubilityPrediction.displayResult turns a null or empty
        // table into a warning before a result is built.
        this.molecule = molecule;
        this.solubilities = solubilities;
        this.intrinsicSolubility = intrinsicSolubility;
        this.category = category;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public double[][] getSolubilities() {
        return solubilities;
    }

    public double getIntrinsicSolubility() {
        return intrinsicSolubility;
    }

    public SolubilityCategory getCategory() {
        return category;
    }
}
