/*
 * Collector that sums nominal masses. Each isotope's mass is rounded to a whole number, multiplied
 * by its multiplier and added to the total. A plain element is first replaced by its most abundant
 * isotope from the periodic table.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Comparator;

/**
 * Uses nominal masses for calculation.
 */
public class NominalMassCalculator implements ChemicalElementCollector<BigDecimal> {

    private final PeriodicTable periodicTable;

    private BigDecimal nominalMass = BigDecimal.ZERO;

    public NominalMassCalculator(PeriodicTable periodicTable) {
        this.periodicTable = periodicTable;
    }

    @Override
    public void add(ChemicalElement element, BigDecimal multiplier) {
        // Collections.max throws NoSuchElementException if the table lists no isotopes for the
        // element.
        Isotope mostFrequentIsotope = Collections.max(periodicTable.isotopes(element), Comparator.comparing(Isotope::abundance));
        addToNominalMass(mostFrequentIsotope, multiplier);
    }

    @Override
    public void add(Isotope isotope, BigDecimal multiplier) {
        addToNominalMass(isotope, multiplier);
    }

    @Override
    public BigDecimal result() {
        return nominalMass;
    }

    private void addToNominalMass(Isotope isotope, BigDecimal multiplier) {
        // HALF_UP to scale 0 turns 15.9949 into 16, so a multiplier of 2 adds 32.
        BigDecimal roundedMass = isotope.mass().setScale(0, RoundingMode.HALF_UP);
        nominalMass = nominalMass.add(roundedMass.multiply(multiplier));
    }
}
