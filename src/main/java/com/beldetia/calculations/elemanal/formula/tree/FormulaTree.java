/*
 * Parses a formula string with the ANTLR-generated lexer and parser and rejects it if any lexer or
 * parser error was collected. Otherwise it walks the parse tree with FormulaTreeBuilder to get a
 * tree of FormulaTreeNode objects. The resulting FormulaTree holds only the root. terminalNodes
 * collects the leaves in pre-order, and toStringTree renders the whole tree as indented text with
 * one node per line.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import com.beldetia.calculations.elemanal.formula.parser.FormulaLexer;
import com.beldetia.calculations.elemanal.formula.parser.FormulaParser;
import com.google.common.base.Predicate;
import com.google.common.collect.TreeTraverser;

import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaTree {

    private final static Log LOG = LogFactory.getLog(FormulaTree.class);

    private final FormulaTreeNode root;

    FormulaTree(final FormulaTreeNode root) {
        this.root = root;
    }

    public static FormulaTree fromFormula(final String formula) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Creating FormulaTree from formula: " + formula);
        }
        // set up error listening
        final FormulaErrorListener errorListener = new FormulaErrorListener();
        // Lexer & parser setup
        final FormulaLexer lexer = new FormulaLexer(new ANTLRInputStream(formula));
        // Replacing ANTLR's default console listeners with one shared listener collects every
        // lexer and parser error in a single list, which is checked after parsing.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errorListener);
        final FormulaParser parser = new FormulaParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);
        // parsing start symbol
        final FormulaParser.FormulaContext tree = parser.formula();
        // present syntax errors
        final List<FormulaError> errors = errorListener.errors();
        // Any collected error, from lexing or parsing, stops the method before tree building; all
        // errors are logged and carried by the exception, so no tree is built from a broken parse.
        if (!errors.isEmpty()) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Errors during formula parsing: ");
                for (final FormulaError error : errors) {
                    LOG.error("\t" + error.toString());
                }
            }
            throw new InvalidFormulaException("Invalid formula string: " + formula, errors);
        }
        // Normal parsing
        final FormulaTreeBuilder listener = new FormulaTreeBuilder();
        // The walk fires the builder's enter callbacks in pre-order, so a parent's node always
        // exists before its children are created; getRootNode is only valid after this walk.
        ParseTreeWalker.DEFAULT.walk(listener, tree);
        return new FormulaTree(listener.getRootNode());
    }

    public FormulaTreeNode rootNode() {
        return root;
    }

    public List<FormulaTreeNode> terminalNodes() {
        final TreeTraverser<FormulaTreeNode> treeTraverser = new TreeTraverser<FormulaTreeNode>() {
            @Override
            public Iterable<FormulaTreeNode> children(final FormulaTreeNode root) {
                return root.getChildren();
            }
        };
        // Pre-order visits a parent before its children, and children in the order they were
        // added, which is walk order; the filter keeps only childless nodes, so a fragment holding
        // atoms H and O yields just those two atom nodes, left to right.
        return treeTraverser.preOrderTraversal(root).filter(new FormulaTree.TerminalNodeFilter()).toList();
    }

    public String toStringTree() {
        // Recursion starts with an empty offset and each level adds four spaces, so a node two
        // levels below the root starts with eight spaces and then "+--".
        return "   " + toStringTree(root, "");
    }

    private static String toStringTree(final FormulaTreeNode node, final String offset) {
        final StringBuilder sb = new StringBuilder();
        sb.append(offset);
        // Don't print char "+" on the root node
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
     * Leaf test used by terminalNodes; a node counts as terminal only when its child list is
     * empty.
     */
    private static class TerminalNodeFilter implements Predicate<FormulaTreeNode> {

        @Override
        public boolean apply(final FormulaTreeNode input) {
            return input.getChildren().isEmpty();
        }
    }
}
