/*
 * Listens to a parse-tree walk and builds linked FormulaTreeNodeImpl nodes. A map from each parse
 * context to its node lets every group find its parent's node. This relies on enter events
 * reaching a parent before its children.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.parser.FormulaBaseListener;
import com.beldetia.calculations.elemanal.formula.parser.FormulaParser;
import com.google.common.collect.Maps;

import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;

class FormulaTreeBuilder extends FormulaBaseListener {

	/**
	 * Atom-less root with multiplicity 1; it is returned even when the formula has no groups.
	 */
	final FormulaTreeNodeImpl root = new FormulaTreeNodeImpl(1);

	final Map<ParserRuleContext, FormulaTreeNodeImpl> map = Maps.newHashMap();

	@Override
	public void enterRoot(final FormulaParser.RootContext ctx) {
		this.map.put(ctx, this.root);
	}

	@Override
	public void enterGroup(final FormulaParser.GroupContext ctx) {
		final FormulaTreeNodeImpl ftn =
				new FormulaTreeNodeImpl(
						FormulaAtom.from(ctx.atom().getText()),
						ctx.Number() != null ? Integer.parseInt(ctx.Number().getText()) : 1);
		// If the parent context was never registered, this is null and setParent rejects it.
		final FormulaTreeNodeImpl parentNode = this.map.get(ctx.getParent());
		ftn.setParent(parentNode);
		parentNode.addChild(ftn);
		this.map.put(ctx, ftn);
	}

	public FormulaTreeNode getRootNode() {
		return this.root;
	}
}
