package com.beldetia.calculations.solubility;

import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorTag;
import beldetia.calculator.TaggedCalculator;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityCalculator;
import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityParameters;
import com.beldetia.common.annotations.PublicApi;

import java.util.List;
import java.util.Set;

/**
 * <p>Implementation of the solubility calculation. See {@link FragmentBasedSolubilityCalculator} for details about the algorithm.</p>
 */
@PublicApi
@HasSpecialLicenseRule
public class SolubilityCalculator implements TaggedCalculator {
    private final FragmentBasedSolubilityCalculator calculator;
    private final pKaPlugin pkaPlugin;

    /**
     * These checks run before standardization; any failure aborts the calculation with all
     * messages joined.
     */
    private static final List<CalculatorInputChecker> CHECK_LIST = List.of(CalculatorInputValidator.BasicChecker.NOINPUT,
            CalculatorInputValidator.BasicChecker.QUERY, CalculatorInputValidator.BasicChecker.MULTICENTER,
            CalculatorInputValidator.BasicChecker.SRUSGROUP, CalculatorInputValidator.BasicChecker.PSEUDOATOM,
            CalculatorInputValidator.BasicChecker.REACTION, CalculatorInputValidator.BasicChecker.RGROUP,
            CalculatorInputValidator.BasicChecker.VALENCE);

    public SolubilityCalculator(FragmentBasedSolubilityParameters parameters) {
        calculator = new FragmentBasedSolubilityCalculator(parameters);
        pkaPlugin = new pKaPlugin();
    }
    /**
     * Default constructor. Uses the default fragment contribution/factor parameters.
     */
    public SolubilityCalculator() {
        this(new FragmentBasedSolubilityParameters());
    }

    @Override
    public List<CalculatorError> check(Molecule data) {
        return CalculatorInputValidator.getErrorList(this, data, CHECK_LIST);
    }

    /**
     * <p>Calculates the intrinsic solubility (logS) of the compound.
     * See {@link FragmentBasedSolubilityCalculator} for details about the algorithm.</p>
     *
     * <p>Unstandardized molecules are automatically standardized in the following order:</p>
     * <ol>
     *     <li>All S-groups are ungrouped</li>
     *     <li>The charge is removed from the molecule. If it is neutralized successfully, the intrinsic solubility can be calculated.
     *     Otherwise, an exception is thrown.</li>
     * </ol>
     * <p>An exception is also thrown for the following type of molecules:</p>
     * <ul>
     *     <li>With RGroup/pseudoatom</li>
     *     <li>With Generic structural features (atom or bond lists, query atoms, any atom
     *     - corresponds to the <code>AH</code>, <code>YH</code> and similar symbols)</li>
     *     <li>With multicenter attachment</li>
     *     <li>Containing reaction information</li>
     * </ul>
     * @param data The molecule to be validated.
     * @throws IllegalArgumentException If the calculation fails
     * @return The result object
     */
    public SolubilityResult calculateIntrinsicSolubility(Molecule data) throws IllegalArgumentException {
        // The input is cloned because ungrouping and neutralization modify the molecule, and the
        // caller's copy must stay untouched.
        Molecule mol = data.clone();
        List<CalculatorError> checkResults = check(mol);

        if (!checkResults.isEmpty()) {
            throw new IllegalArgumentException(getErrorMessage(checkResults));
        }

        mol.ungroupSgroups();
        // Neutralization must follow ungrouping, and a molecule still charged afterwards is
        // rejected since logS is defined only for neutral forms.
        if (!Standardizers.neutralize(mol)) {
            throw new IllegalArgumentException("The molecule cannot be neutralized and the calculation is not defined for molecules " +
                    "with non-zero charge.");
        }

        return new SolubilityResultImpl(mol, calculator.calculateLogS(mol));
    }

    /**
     * Calculates the pH-dependent solubility of the input molecule
     * for the given pH value. The calculation relies on the pKa microspecies distribution calculation. The molecule will
     * be standardized according to the method {@link #calculateIntrinsicSolubility(Molecule)}.
     * @param data The molecule to be validated.
     * @param pH the pH of the medium in which the solubility will be calculated.
     * @throws IllegalArgumentException if the calculation fails, eg. the input is invalid in some form or the molecule
     * cannot be neutralized.
     * @return The result object.
     */
    public SolubilityResult calculatePhDependentSolubility(Molecule data, double pH) throws IllegalArgumentException {
        // Delegates to the array overload, so a single pH pays the same intrinsic calculation cost
        // once.
        return calculatePhDependentSolubility(data, new double[]{pH})[0];
    }

    /**
     * Computes the pH dependent solubility of the input molecule for all pHs passed as the {@code pH} argument.
     * The calculation relies on the {@link pKaPlugin pKa microspecies distribution calculation}. The molecule will
     * be standardized according to the method {@link #calculateIntrinsicSolubility(Molecule)}.
     * @param data The molecule to be validated.
     * @param pH the array of pH values for which the solubility will be calculated.
     * @throws IllegalArgumentException if the calculation fails, eg. the input is invalid in some form or the
     * molecule cannot be neutralized.
     * @return The results for all pH values passed in the {@code pH} array argument.
     */
    public SolubilityResult[] calculatePhDependentSolubility(Molecule data, double[] pH) throws IllegalArgumentException {
        SolubilityResult intrSolResult = calculateIntrinsicSolubility(data);
        double intrinsicSolubility = intrSolResult.getSolubility();
        SolubilityResult[] results = new SolubilityResult[pH.length];

        for (int i = 0; i < pH.length; i++) {
            double alphaH = computeAlphaH(intrSolResult.getMolecule(), pH[i]);
            // logS(pH) = logS0 + log10(alphaH); e.g. logS0 = -3 with alphaH = 100 gives -1.
            double value = intrinsicSolubility + Math.log10(alphaH);
            // The increase is capped: poorly soluble compounds (logS0 < -2) are limited to logS 0,
            // others to logS0 + 2; e.g. logS0 = -1 with raw value 2 gives 1.
            if (intrinsicSolubility < -2.0) {
                if (value > 0.0) {
                    value = 0.0;
                }
            } else {
                if (value > intrinsicSolubility + 2.0) {
                    value = intrinsicSolubility + 2.0;
                }
            }
            results[i] = new SolubilityResultImpl(intrSolResult.getMolecule(), value);
        }

        return results;
    }

    /**
     * Computes the pH dependent solubility for a range of the pH values specified by the {@code lower} and {@code upper} arguments with the given {@code step} size.
     * @param data The molecule to be validated.
     * @param lower The lower pH limit.
     * @param upper The upper pH limit.
     * @param step The step size.
     * @throws IllegalArgumentException if the calculation fails, eg. the input is invalid in some form, the
     * molecule cannot be neutralized or the pKa plugin encounters an error.
     * @return The results for all pH values in the given pH range.
     */
    public SolubilityResult[] calculatePhDependentSolubility(Molecule data, double lower, double upper, double step)
            throws IllegalArgumentException {
        SolubilityResult intrSolResult = calculateIntrinsicSolubility(data);
        double intrinsicSolubility = intrSolResult.getSolubility();
        double[] alphaHs = computeAlphaH(intrSolResult.getMolecule(), lower, upper, step);
        SolubilityResult[] results = new SolubilityResult[alphaHs.length];

        for (int i = 0; i < alphaHs.length; i++) {
            // Same formula and caps as the per-pH overload, applied to every pH produced by the
            // pKa range run.
            double value = intrinsicSolubility + Math.log10(alphaHs[i]);
            if (intrinsicSolubility < -2.0) {
                if (value > 0.0) {
                    value = 0.0;
                }
            } else {
                if (value > intrinsicSolubility + 2.0) {
                    value = intrinsicSolubility + 2.0;
                }
            }
            results[i] = new SolubilityResultImpl(intrSolResult.getMolecule(), value);
        }

        return results;
    }

    /**
     * alphaH = 1 + charged/neutral microspecies fraction at the given pH; e.g. 0.9 charged and 0.1
     * neutral gives 10.
     */
    private double computeAlphaH(Molecule mol, double pH) {
        double neutralSum;
        double chargedSum;

        try {
            pkaPlugin.setMolecule(mol);
            // The pKa search window is fixed at 0 to 14 for acids and bases.
            pkaPlugin.setAcidicpKaUpperLimit(14.0);
            pkaPlugin.setBasicpKaLowerLimit(0.0);
            pkaPlugin.setpH(pH);
            pkaPlugin.run();

            neutralSum = 0.0;
            chargedSum = 0.0;

            for (int i = 0; i < pkaPlugin.getMsCount(); i++) {
                if (pkaPlugin.getMsMolecule(i).getFormalCharge() == 0) {
                    neutralSum += pkaPlugin.getSingleMsDistribution(i);
                } else {
                    chargedSum += pkaPlugin.getSingleMsDistribution(i);
                }
            }
        } catch (PluginException e) {
            // If the pKa calculation fails, alphaH = 1 is returned so the result equals the
            // intrinsic solubility; the range variant throws instead.
            return 1.0;
        }

        // When no neutral microspecies is present, neutralSum is zero and the ratio becomes
        // infinite or NaN.
        return 1.0 + chargedSum / neutralSum;
    }

    private double[] computeAlphaH(Molecule mol, double lower, double upper, double step) {
        try {
            pkaPlugin.setMolecule(mol);
            pkaPlugin.setAcidicpKaUpperLimit(14.0);
            pkaPlugin.setBasicpKaLowerLimit(0.0);
            pkaPlugin.setpHLower(lower);
            pkaPlugin.setpHUpper(upper);
            pkaPlugin.setpHStep(step);
            pkaPlugin.run();

            // The pH grid comes from the pKa plugin, so the result count follows its handling of
            // lower, upper and step.
            double[] alphaHs = new double[pkaPlugin.getpHs().length];

            for (int pHIndex = 0; pHIndex < alphaHs.length; pHIndex++) {
                double neutralSum = 0.0;
                double chargedSum = 0.0;

                for (int msIndex = 0; msIndex < pkaPlugin.getMsCount(); msIndex++) {
                    if (pkaPlugin.getMsMolecule(msIndex).getFormalCharge() == 0) {
                        neutralSum += pkaPlugin.getMsDistribution(msIndex)[pHIndex];
                    } else {
                        chargedSum += pkaPlugin.getMsDistribution(msIndex)[pHIndex];
                    }
                }

                alphaHs[pHIndex] = 1.0 + chargedSum / neutralSum;
            }

            return alphaHs;
        } catch (PluginException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String getErrorMessage(List<CalculatorError> checkResults) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < checkResults.size(); i++) {
            builder.append(checkResults.get(i).getMessage()).append('\n');
        }

        // Trimming drops the trailing newline added after the last message.
        return builder.toString().trim();
    }

    @Override
    public Set<CalculatorTag> tags() {
        return CalculatorTag.LOGS.asSet();
    }
}
