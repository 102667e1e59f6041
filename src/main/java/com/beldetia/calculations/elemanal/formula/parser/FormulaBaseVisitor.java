package com.beldetia.calculations.elemanal.formula.parser;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link FormulaVisitor},
 * which can be extended to create a visitor which only needs to handle a subset
 * of the available methods.
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public class FormulaBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements FormulaVisitor<T> {
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitFormula(FormulaParser.FormulaContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitFormulaFragment(FormulaParser.FormulaFragmentContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitStoichiometricCoeff(FormulaParser.StoichiometricCoeffContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitAtomGroup(FormulaParser.AtomGroupContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitAtomWithMultiplier(FormulaParser.AtomWithMultiplierContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitAtom(FormulaParser.AtomContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitCharge(FormulaParser.ChargeContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitGroupMultiplier(FormulaParser.GroupMultiplierContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitNumber(FormulaParser.NumberContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitStoichiometricFragment(FormulaParser.StoichiometricFragmentContext ctx) { return visitChildren(ctx); }
}
