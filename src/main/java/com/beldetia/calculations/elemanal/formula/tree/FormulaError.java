package com.beldetia.calculations.elemanal.formula.tree;

/**
 * One syntax error reported by the formula lexer or parser.
 */
public class FormulaError {

    private final int line;
    private final int charPositionInLine;
    /**
     * Text of the offending token, or null when the lexer found no token.
     */
    private final String offendingSymbol;
    private final String msg;

    public FormulaError(final int line, final int charPositionInLine, final String offendingSymbol, final String msg) {
        this.line = line;
        this.charPositionInLine = charPositionInLine;
        this.offendingSymbol = offendingSymbol;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "line " + line + ":" + charPositionInLine + " " + msg
                + (offendingSymbol != null ? " at '" + offendingSymbol + "'" : "");
    }
}
