package com.beldetia.calculations.elemanal.formula.tree;

import java.util.List;

/**
 * Thrown for a formula string with syntax errors; unchecked, so it passes through
 * java.util.function.Function.
 */
public class InvalidFormulaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<FormulaError> errors;

    public InvalidFormulaException(final String message, final List<FormulaError> errors) {
        super(message);
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through errors().
        this.errors = errors;
    }

    public List<FormulaError> errors() {
        return errors;
    }
}
