package com.beldetia.calculations.solubility;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Data container for solubility categories. Solubility can be defined with any {@link SolubilityCategory}.
 */
@PublicApi
public class SolubilityCategories {
    private final SolubilityCategory[] categories;
    private final SolubilityUnit unit;

    /**
     * The result type if it is not defined.
     */
    public static final class UndefinedSolubilityCategory implements SolubilityCategory {
        @Override
        public String shortName() {
            return "Undefined";
        }

        @Override
        public String description() {
            return "Undefined solubility category";
        }

        @Override
        public double getUpperLimit() {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public String toString() {
            return "UNDEFINED";
        }
    }

    /**
     * Constructor.
     *
     * @param categories the sequence of solubility categories in increasing order with upper limits
     * @param unit the unit of upper limits
     */
    public SolubilityCategories(SolubilityCategory[] categories, SolubilityUnit unit) {
        this.categories = categories;
        this.unit = unit;
    }

    /**
     * Returns the category to which the given solubility value belongs.
     *
     * @param molecule the molecule the solubility belongs to
     * @param logS logS compound's solubility
     * @return the corresponding solubility category for the given solubility
     */
    public SolubilityCategory getCategory(Molecule molecule, double logS) {
        double solubility = logS;

        // Category limits are compared in the categories' unit; for LOGS the value is used
        // unconverted.
        if (unit.equals(SolubilityUnit.MOLPERL)) {
            solubility = Math.pow(10.0, logS);
        } else if (unit.equals(SolubilityUnit.MGPERML)) {
            // mg/ml equals mol/l times molar mass in g/mol; e.g. logS -3 and mass 200 gives 0.2
            // mg/ml.
            solubility = Math.pow(10.0, logS) * molecule.getMass();
        }

        // The first category whose limit exceeds the value wins, so the array must be ordered by
        // increasing limit.
        for (SolubilityCategory category : categories) {
            if (solubility < category.getUpperLimit()) {
                return category;
            }
        }

        // A fresh object is returned each time, so callers cannot compare undefined results by
        // identity.
        return new UndefinedSolubilityCategory();
    }

    /**
     * Returns a default set of categories: Low, Moderate and High using the default values.
     */
    public static SolubilityCategories defaultCategories() {
        return new SolubilityCategories(DefaultSolubilityCategory.values(), SolubilityUnit.MGPERML);
    }
}
