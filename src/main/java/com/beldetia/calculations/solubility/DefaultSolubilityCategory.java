/*
 * Defines three ordered categories whose upper limits are in mg/ml.
 * SolubilityCategories.defaultCategories pairs values() with MGPERML and returns the first
 * category whose limit exceeds the value, so declaration order matters. For example, 0.03 mg/ml is
 * not below 0.01 but is below 0.06, giving MODERATE, and exactly 0.01 also gives MODERATE.
 */
package com.beldetia.calculations.solubility;

import com.beldetia.common.annotations.PublicApi;

/**
 * Default implementation of {@link SolubilityCategory} with three values:
 * {@link #LOW}, {@link #MODERATE} and {@link #HIGH}.
 */
@PublicApi
public enum DefaultSolubilityCategory implements SolubilityCategory {
    LOW("Low", "(lower than 0.01 mg/ml)", 0.01),
    MODERATE("Moderate", "(between 0.01 and 0.06 mg/ml)", 0.06),
    /**
     * An infinite limit puts every finite value above 0.06 into HIGH.
     */
    HIGH("High", "(higher than 0.06 mg/ml)", Double.POSITIVE_INFINITY);

    private final String shortName;
    private final String description;
    private final double upperLimit;

    DefaultSolubilityCategory(String shortName, String description, double upperLimit) {
        this.shortName = shortName;
        // Long description of the value.
        this.description = description;
        this.upperLimit = upperLimit;
    }

    @Override
    public String shortName() {
        return shortName;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public double getUpperLimit() {
        return upperLimit;
    }
}
