package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.groups.ElementGroup;
import com.google.common.graph.Traverser;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * Accumulates element counts into one builder, so repeated adds of the same element sum into a
 * single multiplicity.
 */
class ElementalAnalysisBuilder {

    private final PeriodicTable periodicTable;

    private final ImmutableElementCollection.Builder<ChemicalElement> elements;

    public ElementalAnalysisBuilder(PeriodicTable periodicTable) {
        this.periodicTable = periodicTable;
        this.elements = ImmutableElementCollection.builder();
    }

    /**
     * Adds one element to the formula.
     *
     * @param element element
     */
    @Deprecated
    public ElementalAnalysisBuilder addElement(ChemicalElement element) {
        elements.add(element);
        return this;
    }

    /**
     * Adds an element to the formula with the given number of occurrences.
     *
     * @param element element
     * @param num     occurrences
     */
    @Deprecated
    public ElementalAnalysisBuilder addElement(ChemicalElement element, int num) {
        elements.add(element, new BigDecimal(num));
        return this;
    }

    /**
     * Adds one element to the formula.
     *
     * @param symbol symbol of the element
     */
    public ElementalAnalysisBuilder addElement(String symbol) {
        // Goes through the deprecated ChemicalElement overload, so symbol-based adds are summed
        // the same way.
        addElement(periodicTable.getElement(symbol, 0));
        return this;
    }

    /**
     * Adds an element to the formula with the given number of occurrences.
     *
     * @param symbol    symbol of the element
     * @param occurences occurrence of the element
     */
    public ElementalAnalysisBuilder addElement(String symbol, int occurences) {
        addElement(periodicTable.getElement(symbol, 0), occurences);
        return this;
    }


    /**
     * Adds elements to the formula.
     *
     * @param elements elements
     */
    public ElementalAnalysisBuilder addElements(ElementCollection<ChemicalElement> elements) {
        // Multiplicities are added exactly, with no rounding, unlike addGroup.
        elements.entries().forEach((entry) -> this.elements.add(entry.element(), entry.multiplicity()));
        return this;
    }

    /**
     * Adds the given elements to the formula, each multiplicity multiplied
     * by the group multiplier.
     */
    public ElementalAnalysisBuilder addGroup(ElementCollection<ChemicalElement> groupElements, BigDecimal groupMultiplier) {
        // Each product is rounded to DECIMAL64 (16 significant digits), e.g. multiplicity 2 with
        // multiplier 3 adds 6.
        groupElements.entries().forEach((e) -> elements.add(e.element(), e.multiplicity().multiply(groupMultiplier, MathContext.DECIMAL64)));

        return this;
    }

    /**
     * Adds the group and all of its descendant groups, each with its
     * multiplier combined with those of its ancestors.
     */
    public ElementalAnalysisBuilder addGroup(ElementGroup group) {
        // Every group in the subtree is visited once, children before their parent. Each group's
        // multiplier comes from its parent() chain, not from the traversal path, so parent() must
        // agree with children(). A child with multiplier 3 under a parent with 2 adds its elements
        // times 6.
        Traverser.forTree(ElementGroup::children)
                .depthFirstPostOrder(group)
                .forEach(g -> addGroup(g.groupElements(), ElementGroup.multiplier(g)));
        return this;
    }

    public ElementalAnalysis build() {
        // The builder's map is not cleared, so later adds keep accumulating and appear in any
        // further build.
        // The formula is one fragment of the summed elements; isotopes keep their mass numbers.
        // Elements whose count sums to zero (such as hydrogen added for atoms without implicit H)
        // are left out.
        ImmutableRealMultiset.Builder<ChemicalElement> atoms = ImmutableRealMultiset.builder();
        ImmutableRealMultiset.Builder<FormulaAtom> formulaAtoms = ImmutableRealMultiset.builder();
        elements.build().entries().stream().filter(e -> e.multiplicity().signum() != 0).forEach(e -> {
            atoms.add(e.element(), e.multiplicity());
            formulaAtoms.add(e.element() instanceof Isotope
                    ? FormulaAtom.from(e.element().chemicalSymbol(), ((Isotope) e.element()).massNumber(), e.element().charge())
                    : FormulaAtom.from(e.element().chemicalSymbol(), e.element().charge()), e.multiplicity());
        });
        MolecularFormula formula = new MolecularFormula(List.of(
                new FormulaFragment(BigDecimal.ONE, List.of(new FormulaAtomGroup(formulaAtoms.build())))));
        return new ElementalAnalysisImpl(periodicTable, atoms.build(), formula);
    }
}
