/*
 * Parses a formula string into a tree of counted atom nodes. ANTLR lexes and parses the string,
 * and one shared listener gathers errors from both stages. If any errors were gathered, the
 * formula is rejected with an InvalidFormulaException. Otherwise FormulaTreeBuilder walks the
 * parse tree and supplies the root node. The finished tree offers its leaf nodes in pre-order and
 * an indented text rendering.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import com.beldetia.calculations.elemanal.formula.parser.FormulaLexer;
import com.beldetia.calculations.elemanal.formula.parser.FormulaParser;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;

import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaTree {

	private static final Log LOG = LogFactory.getLog(FormulaTree.class);
	private final FormulaTreeNode root;

	FormulaTree(final FormulaTreeNode root) {
		this.root = root;
	}

	public static FormulaTree fromFormula(final String formula) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Creating FormulaTree from formula: " + formula);
		}
		final FormulaErrorListener errorListener = new FormulaErrorListener();

		final FormulaLexer lexer = new FormulaLexer(new ANTLRInputStream(formula));
		// The default listeners are removed so that lexer errors are reported only to the shared
		// listener, which the check below reads.
		lexer.removeErrorListeners();
		lexer.addErrorListener(errorListener);

		final FormulaParser parser = new FormulaParser(new CommonTokenStream(lexer));
		parser.removeErrorListeners();
		parser.addErrorListener(errorListener);

		// Parsing starts at the grammar's root rule and reads the whole token stream before any
		// errors are checked.
		final FormulaParser.RootContext tree = parser.root();

		final List<FormulaError> errors = errorListener.errors();
		// Errors are checked before the walk, so the builder never sees a parse tree that was
		// patched up by error recovery.
		if (!errors.isEmpty()) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Errors during formula parsing: ");
				for (final FormulaError error : errors) {
					LOG.error("\t" + error.toString());
				}
			}
			throw new InvalidFormulaException("Invalid formula string: " + formula, errors);
		}

		final FormulaTreeBuilder listener = new FormulaTreeBuilder();
		ParseTreeWalker.DEFAULT.walk(listener, tree);

		return new FormulaTree(listener.getRootNode());
	}

	/**
	 * Returns the leaves in pre-order: each parent comes before its children, and children come in
	 * insertion order. If the root has no children, the list holds just the root.
	 */
	public List<FormulaTreeNode> terminalNodes() {
		final TreeTraverser<FormulaTreeNode> treeTraverser = new TreeTraverser<FormulaTreeNode>() {
			@Override
			public Iterable<FormulaTreeNode> children(final FormulaTreeNode root) {
				return root.getChildren();
			}
		};
		final FluentIterable<FormulaTreeNode> traverseNodes =
				treeTraverser.preOrderTraversal(this.root).filter(new TerminalNodeFilter());
		return traverseNodes.toList();
	}

	/**
	 * Returns a String which describes the nested, tree-like structure of the FormulaTree.
	 * 
	 * @return tree-like {@link FormulaTree} structure
	 */
	public String toStringTree() {
		// The root has no parent, so it is printed without "+--". The three leading spaces line it
		// up under its children.
		return "   " + toStringTree(this.root, "");
	}

	/**
	 * Each level of depth adds four spaces to the offset, so a child of the root gets the prefix "
	 * +--".
	 */
	private static String toStringTree(final FormulaTreeNode node, final String offset) {
		final StringBuilder sb = new StringBuilder();
		sb.append(offset);
		if (node.getParent().isPresent()) {
			sb.append("+--" + node);
		} else {
			sb.append(node);
		}
		sb.append("\n");
		for (final FormulaTreeNode child : node.getChildren()) {
			sb.append(toStringTree(child, offset + "    "));
		}
		return sb.toString();
	}

	/**
	 * A node counts as terminal only when its children list is empty, whatever its atom or
	 * multiplicity.
	 */
	private static class TerminalNodeFilter implements Predicate<FormulaTreeNode> {
		@Override
		public boolean apply(final FormulaTreeNode input) {
			return input.getChildren().isEmpty();
		}
	}
}
