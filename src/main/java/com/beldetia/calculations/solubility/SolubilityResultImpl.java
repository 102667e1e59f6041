/*
 * Holds the neutralized molecule and its logS, and derives every other unit and category from logS
 * on each call.
 */
package com.beldetia.calculations.solubility;

import beldetia.struc.Molecule;

public class SolubilityResultImpl implements SolubilityResult {
    private final Molecule molecule;
    private final double logS;

    public SolubilityResultImpl(Molecule molecule, double logS) {
        this.molecule = molecule;
        this.logS = logS;
    }

    /** {@inheritDoc} */
    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * Returns the solubility value logS (the decadic logarithm of the solubility expressed in mol/l).
     */
    @Override
    public double getSolubility() {
        return logS;
    }

    /** {@inheritDoc} */
    @Override
    public double getSolubility(SolubilityUnit unit) {
        switch (unit) {
            case LOGS:
                return logS;
            case MOLPERL:
                // For logS = -2, 10^-2 gives 0.01 mol/l.
                return Math.pow(10.0, logS);
            case MGPERML:
                // Moles per litre times molar mass gives grams per litre, which equals mg/ml. For
                // example, 0.01 mol/l at mass 200 gives 2 mg/ml.
                return Math.pow(10.0, logS) * molecule.getMass();
            default:
                throw new IllegalArgumentException("Invalid solubility unit: " + unit);
        }
    }

    /** {@inheritDoc} */
    @Override
    public SolubilityCategory getSolubilityCategory() {
        // The default categories use mg/ml, so the result depends on the molecule's mass as well
        // as on logS.
        return SolubilityCategories.defaultCategories().getCategory(molecule, logS);
    }

    /** {@inheritDoc} */
    @Override
    public SolubilityCategory getSolubilityCategory(SolubilityCategories categories) {
        return categories.getCategory(molecule, logS);
    }
}
