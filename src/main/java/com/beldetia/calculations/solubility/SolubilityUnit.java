package com.beldetia.calculations.solubility;

import beldetia.calculator.Parameter;

import com.beldetia.common.annotations.PublicApi;

/**
 * Class of solubility value/category units.
 */
@PublicApi
public enum SolubilityUnit {
    /** The mass unit of the solubility value. */
    @Parameter(name = "mg/ml")
    MGPERML {
        @Override
        public String toString() {
            // These strings match the @Parameter names and the text accepted by the plugin's unit
            // parsing.
            return "mg/ml";
        }
    },
    /** The molar unit of the solubility value. */
    @Parameter(name = "mol/l")
    MOLPERL {
        @Override
        public String toString() {
            return "mol/l";
        }
    },
    /** The logarithmic unit of the solubility value. */
    @Parameter(name = "logS")
    LOGS {
        @Override
        public String toString() {
            return "logS";
        }
    }
}
