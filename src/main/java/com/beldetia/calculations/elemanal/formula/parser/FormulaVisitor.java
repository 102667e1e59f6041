package com.beldetia.calculations.elemanal.formula.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link FormulaParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface FormulaVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link FormulaParser#formula}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFormula(FormulaParser.FormulaContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#formulaFragment}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFormulaFragment(FormulaParser.FormulaFragmentContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#stoichiometricCoeff}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStoichiometricCoeff(FormulaParser.StoichiometricCoeffContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#atomGroup}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAtomGroup(FormulaParser.AtomGroupContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#atomWithMultiplier}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAtomWithMultiplier(FormulaParser.AtomWithMultiplierContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#atom}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAtom(FormulaParser.AtomContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#charge}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCharge(FormulaParser.ChargeContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#groupMultiplier}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitGroupMultiplier(FormulaParser.GroupMultiplierContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#number}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNumber(FormulaParser.NumberContext ctx);
	/**
	 * Visit a parse tree produced by {@link FormulaParser#stoichiometricFragment}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStoichiometricFragment(FormulaParser.StoichiometricFragmentContext ctx);
}
