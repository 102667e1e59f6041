/*
 * ANTLR parse-tree listener that creates a FormulaTreeNodeImpl when the walker enters the formula,
 * each stoichiometric fragment and each atom group. A map from parse context to the node created
 * for it lets each new node find its parent's node and link both ways. This works only because
 * enter events reach a parent context before its children.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import com.beldetia.calculations.elemanal.formula.parser.FormulaBaseListener;
import com.beldetia.calculations.elemanal.formula.parser.FormulaParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;

class FormulaTreeBuilder extends FormulaBaseListener {

    /**
     * Filled by the three enter callbacks only; contexts of any other rule are never added, which
     * is why atom groups may look one level further up.
     */
    final Map<ParserRuleContext, FormulaTreeNodeImpl> map = Maps.newHashMap();
    /**
     * Set in enterFormula; it stays null until the walk has entered the start rule.
     */
    FormulaTreeNodeImpl rootNode = null;
    @Override
    public void enterFormula(final FormulaParser.FormulaContext ctx) {
        // The whole input: the context's own text would end in the EOF token's "<EOF>".
        rootNode = new FormulaTreeNodeImpl("Formula", ctx.getStart().getInputStream().toString(), BigDecimal.ONE);
        map.put(ctx, rootNode);
    }

    @Override
    public void enterStoichiometricFragment(final FormulaParser.StoichiometricFragmentContext ctx) {
        // A coefficient text such as "3" gives multiplicity 3, and no coefficient gives 1; the
        // content is the text of the formulaFragment part alone.
        final FormulaTreeNodeImpl ftn = new FormulaTreeNodeImpl("Fragment",
                ctx.formulaFragment().getText(),
                ctx.stoichiometricCoeff() != null ? new BigDecimal(ctx.stoichiometricCoeff().getText()) : BigDecimal.ONE);
        // The direct parent context must already be mapped; a null lookup makes addChild throw
        // NullPointerException.
        final FormulaTreeNodeImpl parentNode = map.get(ctx.getParent());
        ftn.setParent(parentNode);
        parentNode.addChild(ftn);
        map.put(ctx, ftn);
    }

    @Override
    public void enterAtomGroup(final FormulaParser.AtomGroupContext ctx) {
        // Content is the atom symbol when the group has an atom, otherwise the whole group's text,
        // such as the full bracketed group.
        final FormulaTreeNodeImpl ftn = new FormulaTreeNodeImpl("Atom",
                ctx.atom() != null ? ctx.atom().getText() : ctx.getText(),
                ctx.number() != null ? new BigDecimal(ctx.number().getText()) :
                        // A group's numeric multiplier, as in "(OH)2"; a letter one, as in "(CH2)n", counts 1.
                        ctx.groupMultiplier() != null && ctx.groupMultiplier().number() != null ?
                                new BigDecimal(ctx.groupMultiplier().getText()) : BigDecimal.ONE);
        // When the parent context is an unmapped rule, the group attaches to the grandparent's
        // node instead; only one unmapped level in between is bridged.
        final FormulaTreeNodeImpl parentNode = map.get(ctx.getParent()) != null ?
                map.get(ctx.getParent()) : 
                map.get(ctx.getParent().getParent());
        ftn.setParent(parentNode);
        parentNode.addChild(ftn);
        map.put(ctx, ftn);
    }

    public FormulaTreeNode getRootNode() {
        // Throws NullPointerException if called before any walk has entered a formula context.
        Preconditions.checkNotNull(rootNode);
        return rootNode;
    }

}
