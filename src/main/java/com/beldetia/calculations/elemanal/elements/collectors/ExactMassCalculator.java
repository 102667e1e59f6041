/*
 * Computes a mass by replacing each plain element with its most abundant isotope and passing every
 * isotope, with its coefficient, to one MassCalculator created per instance, whose result is
 * returned unchanged. Every add call accumulates into that same calculator, and there is no reset.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;

public class ExactMassCalculator implements ChemicalElementCollector<BigDecimal> {

    private final PeriodicTable periodicTable;
    private final MassCalculator massCalculator;

    public ExactMassCalculator(PeriodicTable periodicTable) {
        this.periodicTable = periodicTable;
        this.massCalculator = new MassCalculator();
    }


    @Override
    public void add(ChemicalElement element, BigDecimal coefficient) {
        // Collections.max throws NoSuchElementException if the table returns an empty isotope set;
        // when abundances tie, it keeps the first isotope met in the set's iteration order.
        final Isotope mostFrequentIsotope = Collections.max(
                periodicTable.isotopes(element),
                new IsotopeAbundanceComparator()
        );
        massCalculator.add(mostFrequentIsotope, coefficient);
    }

    @Override
    public void add(Isotope isotope, BigDecimal coefficient) {
        massCalculator.add(isotope, coefficient);
    }

    @Override
    public BigDecimal result() {
        return massCalculator.result();
    }

    private static class IsotopeAbundanceComparator implements Comparator<Isotope> {

        @Override
        public int compare(Isotope isotope1, Isotope isotope2) {
            // Orders by abundance alone, so two isotopes with equal abundance compare as equal.
            return isotope1.abundance().compareTo(isotope2.abundance());
        }
    }
}
