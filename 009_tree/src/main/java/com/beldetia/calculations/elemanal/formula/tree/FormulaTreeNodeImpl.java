/*
 * Mutable node that the builder links into a tree through setParent and addChild. The atom and
 * multiplicity are fixed at construction. An absent atom marks the root.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public class FormulaTreeNodeImpl implements FormulaTreeNode {

	private final Optional<FormulaAtom> atom;
	private final int multiplicity;
	private Optional<FormulaTreeNode> parent = Optional.absent();
	private final List<FormulaTreeNode> children = Lists.newArrayList();

	public FormulaTreeNodeImpl(final FormulaAtom atom, final int multiplicity) {
		this.atom = Optional.of(atom);
		this.multiplicity = multiplicity;
	}

	public FormulaTreeNodeImpl(final int multiplicity) {
		this.atom = Optional.absent();
		this.multiplicity = multiplicity;
	}

	@Override
	public Optional<FormulaAtom> atom() {
		return this.atom;
	}

	@Override
	public int getMultiplicity() {
		return this.multiplicity;
	}

	/**
	 * The parent may be set only once. A null argument fails checkNotNull, and a second call fails
	 * checkArgument.
	 */
	void setParent(final FormulaTreeNode parent) {
		Preconditions.checkNotNull(parent);
		Preconditions.checkArgument(!this.parent.isPresent());
		this.parent = Optional.of(parent);
	}

	@Override
	public Optional<FormulaTreeNode> getParent() {
		return this.parent;
	}

	/**
	 * Does not set the child's parent, so callers pair this call with setParent, as the builder
	 * does.
	 */
	void addChild(final FormulaTreeNode node) {
		this.children.add(node);
	}

	@Override
	public List<FormulaTreeNode> getChildren() {
		// Returns the live list, so changes to it show up in this node.
		return this.children;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(getMultiplicity());
		sb.append("]");
		if (this.atom.isPresent()) {
			sb.append("   ");
			// Prints the Optional wrapper's toString rather than the bare atom.
			sb.append(this.atom.toString());
		}
		return sb.toString();
	}
}
