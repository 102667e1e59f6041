/*
 * Mutable FormulaTreeNode whose context name, content and multiplicity are fixed at construction.
 * Its links are added afterwards through the package-private setParent and addChild. The builder
 * calls both for each new node, because neither call updates the other side of the link.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

public class FormulaTreeNodeImpl implements FormulaTreeNode {

    private final String context;
    private final String content;
    private final BigDecimal multiplicity;
    /**
     * Absent until setParent runs; an absent parent marks the root.
     */
    private Optional<FormulaTreeNode> parent = Optional.absent();
    private final List<FormulaTreeNode> children = Lists.<FormulaTreeNode>newArrayList();

    public FormulaTreeNodeImpl(final String context, final String content, final BigDecimal multiplicity) {
        this.context = context;
        this.content = content;
        this.multiplicity = multiplicity;
    }

    @Override
    public String getContent() {
        return content;
    }
    
    @Override
    public BigDecimal getMultiplicity() {
        return multiplicity;
    }

    void setParent(final FormulaTreeNode parent) {
        Preconditions.checkNotNull(parent);
        // A node can be given a parent only once, so re-linking a node throws
        // IllegalArgumentException.
        Preconditions.checkArgument(!this.parent.isPresent());
        this.parent = Optional.of(parent);
    }

    @Override
    public Optional<FormulaTreeNode> getParent() {
        return parent;
    }

    void addChild(final FormulaTreeNode node) {
        children.add(node);
    }

    @Override
    public List<FormulaTreeNode> getChildren() {
        // Returns the same list that addChild appends to, in insertion order, not a copy.
        return children;
    }

    @Override
    public String toString() {
        // For multiplicity 2 and content "H" this gives "[2] H"; toStringTree prints every node in
        // this form.
        return "[" + getMultiplicity() + "] " + getContent();
    }

    @Override
    public String getContext() {
        return context;
    }
}
