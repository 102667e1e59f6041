/*
 * Collector that turns visited elements and isotopes into a formula string. Each add call maps its
 * input to a FormulaAtom shaped by the rules in settings and records it with its coefficient.
 * result then orders the atoms with FormulaAtomComparator, telling it whether carbon is present,
 * and writes each symbol followed by its coefficient.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomComparator;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class FormulaGenerator implements ChemicalElementCollector<String> {

    private final Set<FormulaGenerationRule> settings;

    private final ImmutableRealMultiset.Builder<FormulaAtom> elements = ImmutableRealMultiset.builder();

    public FormulaGenerator(Set<FormulaGenerationRule> settings) {
        this.settings = settings;
    }

    /**
     * With no rules, both charges and isotope mass numbers stay in the atoms.
     */
    public FormulaGenerator() {
        this(EnumSet.noneOf(FormulaGenerationRule.class));
    }

    @Override
    public void add(ChemicalElement element, BigDecimal coefficient) {
        // IGNORE_CHARGE swaps the charge for 0, so ions and neutral atoms of one symbol are built
        // with identical arguments.
        FormulaAtom atom = FormulaAtom.from(
          element.chemicalSymbol(),
          settings.contains(FormulaGenerationRule.IGNORE_CHARGE)
            ? 0
            : element.charge()
        );
        elements.add(atom, coefficient);
    }

    @Override
    public void add(Isotope isotope, BigDecimal coefficient) {
        // With IGNORE_MASS_NUMBERS, the isotope goes through the same FormulaAtom.from call as a
        // plain element and loses its mass number.
        if (settings.contains(FormulaGenerationRule.IGNORE_MASS_NUMBERS)) {
            FormulaAtom atom = FormulaAtom.from(
              isotope.chemicalSymbol(),
              settings.contains(FormulaGenerationRule.IGNORE_CHARGE)
                ? 0
                : isotope.charge()
            );
            elements.add(atom, coefficient);
        } else {
            FormulaAtom atom = FormulaAtom.from(
              isotope.chemicalSymbol(),
              isotope.massNumber(),
              settings.contains(FormulaGenerationRule.IGNORE_CHARGE)
                ? 0
                : isotope.charge());
            elements.add(atom, coefficient);
        }
    }

    @Override
    public String result() {
        RealMultiset<FormulaAtom> collection = elements.build();

        /*
        The ordering of the atoms depends on whether the symbol C is present.
        Parentheses indicate decimal coefficients in formulas.
         */
        boolean containsCarbonAtom = collection
          .entries()
          .stream()
          .map(entry -> entry.element().symbol())
          .anyMatch(symbol -> symbol.equals("C"));

        // A TreeSet keeps one atom for each group the comparator ranks equal, and the output order
        // follows the comparator alone.
        SortedSet<FormulaAtom> sortedElements = collection
          .entries()
          .stream()
          .map(entry -> entry.element())
          .collect(Collectors.toCollection(() ->
            new TreeSet<>(new FormulaAtomComparator(containsCarbonAtom))
          ));

        StringBuilder sb = new StringBuilder();
        for (FormulaAtom f : sortedElements) {
            BigDecimal coeff = collection.multiplicity(f);
            // A zero coefficient prints nothing. A coefficient equal to one by compareTo, such as
            // 1 or 1.00, prints the symbol alone.
            if (coeff.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            sb.append(f.toString());
            if (coeff.compareTo(BigDecimal.ONE) == 0) {
                continue;
            }
            // Scale decides the notation. 2 prints as H2 and 0.5 prints as O(0.5); 2.0 also has
            // scale 1, so it prints as H(2.0).
            if (coeff.scale() <= 0) {
                sb.append(collection.multiplicity(f));
            } else {
                sb.append("(" + collection.multiplicity(f) + ")");
            }
        }
        return sb.toString();
    }
}
