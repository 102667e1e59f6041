package com.beldetia.calculations.solubility;

import com.beldetia.common.annotations.PublicApi;

/**
 * Definition of a solubility category.
 */
@PublicApi
public interface SolubilityCategory {
    /**
     * Returns the short name of the category.
     * @return category's short name
     */
    String shortName();

    /**
     * Returns the description of the category.
     * @return category's description
     */
    String description();

    /**
     * Returns the upper limit of the category if the lower limit is defined as lower categories' upper limit.
     * @return category's upper limit
     */
    double getUpperLimit();
}
