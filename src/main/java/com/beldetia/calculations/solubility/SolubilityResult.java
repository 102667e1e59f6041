package com.beldetia.calculations.solubility;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Result of the solubility calculation.
 *
 */
@PublicApi
public interface SolubilityResult {
    /**
     * Returns the standardized, neutralized molecule used during solubility calculation.
     * @return The molecule used during solubility calculation.
     */
    Molecule getMolecule();

    /**
     * Returns the solubility as logS (the decadic logarithm of the solubility in mol/l).
     * @return The solubility as logS.
     */
    double getSolubility();

    /**
     * Returns the solubility value in the specified unit.
     * @param unit the unit in which the solubility should be returned.
     * @return The solubility in the provided unit.
     */
    double getSolubility(SolubilityUnit unit);

    /**
     * Returns the solubility category associated with this solubility result. The category is based on the solubility
     * value and its unit.
     * <p>Equivalent with {@link #getSolubilityCategory(SolubilityCategories)} called with
     * {@link SolubilityCategories#defaultCategories()}.
     * @return The solubility category.
     */
    SolubilityCategory getSolubilityCategory();

    /**
     * Returns the solubility category associated with this solubility result. The category is based on the solubility
     * value and the given category definitions.
     * @param solubilityCategories the category definitions.
     * @return The solubility category.
     */
    SolubilityCategory getSolubilityCategory(SolubilityCategories solubilityCategories);
}
