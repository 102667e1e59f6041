/*
 * Collector that gathers each element and isotope whose atomic number matches the given one. Each
 * is kept with its multiplier in a multiset, which result builds.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;

import java.math.BigDecimal;

/**
 * Filter for elements with the given atomic number.
 */
public class AtomicNumberFilter implements ChemicalElementCollector<RealMultiset<ChemicalElement>> {

    private final int atomicNumber;

    private final ImmutableRealMultiset.Builder<ChemicalElement> builder = ImmutableRealMultiset.builder();

    public AtomicNumberFilter(int atomicNumber) {
        this.atomicNumber = atomicNumber;
    }

    @Override
    public void add(ChemicalElement element, BigDecimal multiplier) {
        // The isotope overload applies the same test, so plain elements and isotopes of this
        // atomic number both reach the result.
        if (element.atomicNumber() == atomicNumber) {
            builder.add(element, multiplier);
        }
    }

    @Override
    public void add(Isotope isotope, BigDecimal multiplier) {
        if (isotope.atomicNumber() == atomicNumber) {
            builder.add(isotope, multiplier);
        }
    }

    @Override
    public RealMultiset<ChemicalElement> result() {
        return builder.build();
    }
}
