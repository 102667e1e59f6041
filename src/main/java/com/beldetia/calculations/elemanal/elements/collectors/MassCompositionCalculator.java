/*
 * Collector that computes the mass percentage of each atom kind. Every add call adds mass times
 * coefficient to a per-atom total in a comparator-sorted map and to a running molecular mass.
 * result divides each atom total by that sum and scales it to percent.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomComparator;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;

public class MassCompositionCalculator implements ChemicalElementCollector<Map<FormulaAtom, BigDecimal>> {

    private static final BigDecimal HUNDRED = new BigDecimal("100");

    /**
     * When true, keys are built with charge 0, so charged and neutral forms of a symbol get
     * identical keys.
     */
    private final boolean ignoreCharges;

    /**
     * Tree map lookups go through the comparator, so keys it ranks equal share one total.
     */
    private final Map<FormulaAtom, BigDecimal> elementMasses = Maps.newTreeMap(new FormulaAtomComparator(true));

    private BigDecimal molecularMass = BigDecimal.ZERO;

    public MassCompositionCalculator(boolean ignoreCharges) {
        this.ignoreCharges = ignoreCharges;
    }


    @Override
    public void add(ChemicalElement element, BigDecimal coefficient) {
        addToMap(
          FormulaAtom.from(
            element.chemicalSymbol(),
            ignoreCharges ? 0 : element.charge()
          ),
          element.mass().multiply(coefficient)
        );
        molecularMass = molecularMass.add(element.mass().multiply(coefficient));
    }

    @Override
    public void add(Isotope isotope, BigDecimal coefficient) {
        // Unlike plain elements, isotope keys carry the mass number.
        addToMap(
          FormulaAtom.from(
            isotope.chemicalSymbol(),
            isotope.massNumber(),
            ignoreCharges ? 0 : isotope.charge()
          ),
          isotope.mass().multiply(coefficient));
        molecularMass = molecularMass.add(isotope.mass().multiply(coefficient));
    }

    @Override
    public Map<FormulaAtom, BigDecimal> result() {
        ImmutableMap.Builder<FormulaAtom, BigDecimal> resultBuilder = ImmutableMap.builder();
        for (Map.Entry<FormulaAtom, BigDecimal> entry : elementMasses.entrySet()) {
            // DECIMAL32 rounds to seven significant digits at both steps. For example, H 1.008 x 2
            // = 2.016 and O 15.999 give a total of 18.015; 2.016 / 18.015 becomes 0.1119067, then
            // 11.19067 percent. With no input the map is empty and nothing is divided. A zero
            // total with entries present makes divide throw ArithmeticException.
            BigDecimal c = entry.getValue().divide(molecularMass, MathContext.DECIMAL32)
              .multiply(HUNDRED, MathContext.DECIMAL32);
            resultBuilder.put(entry.getKey(), c);
        }
        return resultBuilder.build();
    }

    /**
     * Adds a contribution to its key's total, or starts a new total for a key not yet seen.
     */
    private void addToMap(FormulaAtom element, BigDecimal mass) {
        if (elementMasses.containsKey(element)) {
            BigDecimal newMass = elementMasses.get(element).add(mass);
            elementMasses.put(element, newMass);
        } else {
            elementMasses.put(element, mass);
        }
    }
}
