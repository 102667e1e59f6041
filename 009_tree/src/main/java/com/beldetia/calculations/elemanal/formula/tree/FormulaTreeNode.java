/*
 * Read-only view of a formula tree node: an optional atom, a count, an optional parent and ordered
 * children.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.google.common.base.Optional;

import java.util.List;

public interface FormulaTreeNode {

	Optional<FormulaAtom> atom();

	int getMultiplicity();

	Optional<FormulaTreeNode> getParent();

	List<FormulaTreeNode> getChildren();
}
