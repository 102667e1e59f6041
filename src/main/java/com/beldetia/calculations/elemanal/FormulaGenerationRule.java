package com.beldetia.calculations.elemanal;

/**
 * Rules applied to formula generation.
 */
public enum FormulaGenerationRule {

    /** Drop mass number from chemical element symbols */
    IGNORE_MASS_NUMBERS,

    /** Drop charge parts from chemical element symbols */
    IGNORE_CHARGE,

    /** Place a dot between disconnected fragments of a structure */
    DOT_DISCONNECTED_FRAGMENTS

}
