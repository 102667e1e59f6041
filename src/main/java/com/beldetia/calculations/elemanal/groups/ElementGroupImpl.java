/*
 * Builds a tree of element groups, where each node holds its own element counts, a multiplier and
 * a list of child groups. Children are created only through addChild, which links the new node to
 * this one as parent and copies the given entries into the child's own collection. toString walks
 * the tree recursively, wrapping each node's formula and its children's strings in parentheses and
 * following them with the multiplier.
 */
package com.beldetia.calculations.elemanal.groups;

import com.beldetia.calculations.elemanal.ElementCollection;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.beldetia.calculations.elemanal.elements.collectors.FormulaGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class ElementGroupImpl implements ElementGroup {

	/**
	 * Null for a root node; a non-null parent is set only by the private constructor that addChild
	 * calls.
	 */
	private final ElementGroupImpl parent;
	private final ElementCollection<ChemicalElement> groupElements = new SimpleElementCollection<>();
	private final BigDecimal groupMultiplier;
	private final List<ElementGroup> children = new ArrayList<>();

	private ElementGroupImpl(ElementGroupImpl parent, BigDecimal groupMultiplier) {
		this.parent = parent;
		this.groupMultiplier = groupMultiplier;
	}

	ElementGroupImpl(BigDecimal groupMultiplier) {
		this(null, groupMultiplier);
	}

	ElementGroupImpl() {
		this(null, BigDecimal.ONE);
	}

	public ElementCollection<ChemicalElement> groupElements() {
		return groupElements;
	}

	public BigDecimal groupMultiplier() {
		return this.groupMultiplier;
	}

	public ElementGroup parent() {
		return this.parent;
	}

	public List<ElementGroup> children() {
		return this.children;
	}

	/**
	 * The child gets its own copy of the entries, so the passed collection is not kept.
	 */
	ElementGroupImpl addChild(ElementCollection<ChemicalElement> elements,
							  BigDecimal multiplier) {
		ElementGroupImpl child = new ElementGroupImpl(this, multiplier);
		child.addElements(elements);
		children.add(child);
		return child;
	}

	void addElement(ChemicalElement element) {
		this.groupElements.add(element);
	}

	void addElements(ElementCollection<ChemicalElement> elements) {
		// Adding an element that is already present sums the multiplicities, e.g. H 2 and then H 1
		// gives H 3.
		elements.entries()
				.forEach(e -> this.groupElements.add(e.element(), e.multiplicity()));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(toFormulaString(groupElements));
		children.forEach(group -> sb.append(group.toString()));
		sb.append(")");
		// BigDecimal prints with its scale, so a root group ends in "1" and a multiplier parsed
		// from "2.0" ends in "2.0".
		sb.append(groupMultiplier);
		return sb.toString();
	}

	private static String toFormulaString(ElementCollection<ChemicalElement> collection) {
		ChemicalElementCollector<String> collector = new FormulaGenerator();
		collection.entries().stream()
				.forEach(entry -> entry.element().accept(collector, entry.multiplicity()));
		return collector.result();
	}
}
