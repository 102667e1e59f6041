package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;

import java.math.BigDecimal;

/**
 * Collector that keeps only isotopes whose atomic number and mass number both match. Plain
 * elements never reach its multiset, so a formula made only of plain elements gives an empty
 * result.
 */
public class IsotopeFilter implements ChemicalElementCollector<RealMultiset<ChemicalElement>> {

    private final int atomicNumber;

    private final int massNumber;

    private final ImmutableRealMultiset.Builder<ChemicalElement> builder = ImmutableRealMultiset.builder();

    public IsotopeFilter(int atomicNumber, int massNumber) {
        this.atomicNumber = atomicNumber;
        this.massNumber = massNumber;
    }

    @Override
    public void add(ChemicalElement element, BigDecimal coefficient) {
        // Intentionally left blank
    }

    @Override
    public void add(Isotope isotope, BigDecimal coefficient) {
        // Both numbers must match. Another isotope of the same element, or the same mass number on
        // a different element, is skipped along with its coefficient.
        if ((isotope.atomicNumber() == atomicNumber) && (isotope.massNumber() == massNumber)) {
            builder.add(isotope, coefficient);
        }
    }

    @Override
    public RealMultiset<ChemicalElement> result() {
        return builder.build();
    }
}
