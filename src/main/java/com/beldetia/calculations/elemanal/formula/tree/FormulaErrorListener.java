package com.beldetia.calculations.elemanal.formula.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

/**
 * Collects the syntax errors of the lexer and the parser it is added to, in the order reported.
 */
public class FormulaErrorListener extends BaseErrorListener {

    /**
     * One listener can serve both the lexer and the parser, so their errors interleave here in
     * report order.
     */
    private final List<FormulaError> errors = new ArrayList<>();

    @Override
    public void syntaxError(final Recognizer<?, ?> recognizer, final Object offendingSymbol, final int line,
                            final int charPositionInLine, final String msg, final RecognitionException e) {
        // The parser passes the offending Token; the lexer passes null.
        errors.add(new FormulaError(line, charPositionInLine,
                offendingSymbol instanceof Token ? ((Token) offendingSymbol).getText() : null, msg));
    }

    /**
     * A read-only view of the live list, so errors reported after this call still show up in it.
     */
    public List<FormulaError> errors() {
        return Collections.unmodifiableList(errors);
    }
}
