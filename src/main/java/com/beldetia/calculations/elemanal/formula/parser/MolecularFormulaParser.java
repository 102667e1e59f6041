/*
 * Turns a formula string into a MolecularFormula by running the ANTLR lexer and parser, then
 * walking the parse tree with three nested visitors: formula to fragments, fragments to atom
 * groups, and groups recursively to nested groups. One error listener is shared by lexer and
 * parser, and the tree is only visited once that listener has collected no errors. Each visitor
 * builds domain objects from the text of the nodes it visits.
 */
package com.beldetia.calculations.elemanal.formula.parser;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.tree.FormulaError;
import com.beldetia.calculations.elemanal.formula.tree.FormulaErrorListener;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MolecularFormulaParser {
	private static final Log LOG = LogFactory.getLog(MolecularFormula.class);

	public static MolecularFormula parse(String formula) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Creating MolecularFormula from formula string: " + formula);
		}
		FormulaErrorListener errorListener = new FormulaErrorListener();
		FormulaLexer lexer = new FormulaLexer(new ANTLRInputStream(formula));
		// Default listeners are removed so lexer and parser errors reach only the shared listener
		// and end up in one list.
		lexer.removeErrorListeners();
		lexer.addErrorListener(errorListener);
		FormulaParser parser = new FormulaParser(new CommonTokenStream(lexer));
		parser.removeErrorListeners();
		parser.addErrorListener(errorListener);
		FormulaParser.FormulaContext formulaContext = parser.formula();
		// Errors are checked only after the whole parse, because ANTLR recovers and still returns
		// a context for bad input; visiting that partial tree would yield a wrong formula instead
		// of an exception.
		List<FormulaError> errors = errorListener.errors();
		if (!errors.isEmpty()) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Errors during formula parsing: ");
				for (FormulaError error : errors) {
					LOG.error("\t" + error.toString());
				}
			}
			throw new InvalidFormulaException("Invalid formula string: " + formula, errors);
		}
		return new FormulaVisitor().visit(formulaContext);
	}

	private static class FormulaVisitor extends FormulaBaseVisitor<MolecularFormula> {

		@Override
		public MolecularFormula visitFormula(FormulaParser.FormulaContext ctx) {
			// One fragment visitor serves every fragment, since the visitors keep no per-node
			// state.
			FormulaFragmentVisitor fragmentVisitor = new FormulaFragmentVisitor();
			List<FormulaFragment> fragments = ctx.formulaFragment().stream()
					.map(fragment -> fragment.accept(fragmentVisitor))
					.collect(Collectors.toList());
			return new MolecularFormula(fragments);
		}
	}

	private static class FormulaFragmentVisitor extends FormulaBaseVisitor<FormulaFragment> {
		private static final Log LOG = LogFactory.getLog(FormulaFragmentVisitor.class);

		@Override
		public FormulaFragment visitFormulaFragment(FormulaParser.FormulaFragmentContext ctx) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("FormulaFragmentContext: " + ctx.getText());
			}
			List<FormulaAtomGroup> groups = new ArrayList<>();
			// Atoms written directly in the fragment, outside any parentheses, are collected into
			// one extra group with no nested groups and placed before the explicit groups; for
			// example "H2O" gives a single group of H with count 2 and O with count 1.
			if (!ctx.atomWithMultiplier().isEmpty()) {
				ImmutableRealMultiset.Builder<FormulaAtom> groupAtoms = ImmutableRealMultiset.builder();
				ctx.atomWithMultiplier().forEach(a -> groupAtoms.add(
						FormulaAtom.from(a.atom().getText()),
						AtomGroupVisitor.parseOrDefault(a.number(), BigDecimal.ONE)));
				groups.add(new FormulaAtomGroup(groupAtoms.build(), Collections.emptyList()));
			}
			AtomGroupVisitor atomGroupVisitor = new AtomGroupVisitor();
			ctx.atomGroup().stream().map(groupContext -> groupContext.accept(atomGroupVisitor)).forEach(group -> groups.add(group));

			// A fragment without a leading coefficient counts once; "2H2O" gives coefficient 2.
			return new FormulaFragment(
					ctx.stoichiometricCoeff() != null ?
							new BigDecimal(ctx.stoichiometricCoeff().getText()) :
							BigDecimal.ONE,
					groups);
		}
	}


	private static class AtomGroupVisitor extends FormulaBaseVisitor<FormulaAtomGroup> {
		private static final Log LOG = LogFactory.getLog(AtomGroupVisitor.class);

		@Override
		public FormulaAtomGroup visitAtomGroup(FormulaParser.AtomGroupContext ctx) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("AtomGroupContext: " + ctx.getText());
				LOG.trace("# nested groups:  " + ctx.atomGroup().size());
				LOG.trace("# atomWithMltp:   " + ctx.atomWithMultiplier().size());
			}
			ImmutableRealMultiset.Builder<FormulaAtom> groupAtoms = ImmutableRealMultiset.builder();
			ctx.atomWithMultiplier().forEach(a -> groupAtoms.add(
					FormulaAtom.from(a.atom().getText()),
					parseOrDefault(a.number(), BigDecimal.ONE)));

			// Nested groups are visited by a fresh visitor, so recursion through accept follows
			// the nesting depth of the parentheses.
			AtomGroupVisitor visitor = new AtomGroupVisitor();
			List<FormulaAtomGroup> nestedGroups = ctx.atomGroup().stream()
					.map(g -> g.accept(visitor))
					.collect(Collectors.toList());

			return new FormulaAtomGroup(groupAtoms.build(),
					Optional.ofNullable(ctx.groupMultiplier()).map(RuleContext::getText),
					nestedGroups);
		}

		/**
		 * A null context means the optional number was absent; otherwise the node text goes to the
		 * BigDecimal constructor, which throws NumberFormatException on text it cannot parse.
		 */
		private static BigDecimal parseOrDefault(ParserRuleContext context, BigDecimal defaultValue) {
			return context != null ? new BigDecimal(context.getText()) : defaultValue;
		}
	}
}
