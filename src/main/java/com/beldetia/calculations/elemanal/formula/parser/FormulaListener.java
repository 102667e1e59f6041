package com.beldetia.calculations.elemanal.formula.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link FormulaParser}.
 */
public interface FormulaListener extends ParseTreeListener {
    /**
     * Enter a parse tree produced by {@link FormulaParser#formula}.
     * @param ctx the parse tree
     */
    void enterFormula(FormulaParser.FormulaContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#formula}.
     * @param ctx the parse tree
     */
    void exitFormula(FormulaParser.FormulaContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#stoichiometricFragment}.
     * @param ctx the parse tree
     */
    void enterStoichiometricFragment(FormulaParser.StoichiometricFragmentContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#stoichiometricFragment}.
     * @param ctx the parse tree
     */
    void exitStoichiometricFragment(FormulaParser.StoichiometricFragmentContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#stoichiometricCoeff}.
     * @param ctx the parse tree
     */
    void enterStoichiometricCoeff(FormulaParser.StoichiometricCoeffContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#stoichiometricCoeff}.
     * @param ctx the parse tree
     */
    void exitStoichiometricCoeff(FormulaParser.StoichiometricCoeffContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#formulaFragment}.
     * @param ctx the parse tree
     */
    void enterFormulaFragment(FormulaParser.FormulaFragmentContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#formulaFragment}.
     * @param ctx the parse tree
     */
    void exitFormulaFragment(FormulaParser.FormulaFragmentContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#atomGroup}.
     * @param ctx the parse tree
     */
    void enterAtomGroup(FormulaParser.AtomGroupContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#atomGroup}.
     * @param ctx the parse tree
     */
    void exitAtomGroup(FormulaParser.AtomGroupContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#atomWithMultiplier}.
     * @param ctx the parse tree
     */
    void enterAtomWithMultiplier(FormulaParser.AtomWithMultiplierContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#atomWithMultiplier}.
     * @param ctx the parse tree
     */
    void exitAtomWithMultiplier(FormulaParser.AtomWithMultiplierContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#atom}.
     * @param ctx the parse tree
     */
    void enterAtom(FormulaParser.AtomContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#atom}.
     * @param ctx the parse tree
     */
    void exitAtom(FormulaParser.AtomContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#charge}.
     * @param ctx the parse tree
     */
    void enterCharge(FormulaParser.ChargeContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#charge}.
     * @param ctx the parse tree
     */
    void exitCharge(FormulaParser.ChargeContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#groupMultiplier}.
     * @param ctx the parse tree
     */
    void enterGroupMultiplier(FormulaParser.GroupMultiplierContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#groupMultiplier}.
     * @param ctx the parse tree
     */
    void exitGroupMultiplier(FormulaParser.GroupMultiplierContext ctx);
    /**
     * Enter a parse tree produced by {@link FormulaParser#number}.
     * @param ctx the parse tree
     */
    void enterNumber(FormulaParser.NumberContext ctx);
    /**
     * Exit a parse tree produced by {@link FormulaParser#number}.
     * @param ctx the parse tree
     */
    void exitNumber(FormulaParser.NumberContext ctx);
}
