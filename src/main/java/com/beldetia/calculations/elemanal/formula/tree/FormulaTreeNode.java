package com.beldetia.calculations.elemanal.formula.tree;

import com.google.common.base.Optional;

import java.math.BigDecimal;
import java.util.List;

public interface FormulaTreeNode {

    /**
     * Name of the corresponding Antlr4 context.
     */
    String getContext();

    /**
     * "human-readable" content of this node
     */
    String getContent();

    /**
     * Multiplicity of the current expression element.
     */
    BigDecimal getMultiplicity();

    /**
     * Absent only for a root node.
     */
    Optional<FormulaTreeNode> getParent();

    /**
     * An empty list marks a terminal node.
     */
    List<FormulaTreeNode> getChildren();
}
