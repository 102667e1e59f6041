/*
 * Extends ChemicalElement with a mass number and an abundance. Both are part of equality and
 * hashing, and the class routes collectors to their isotope-specific add overload.
 */
package com.beldetia.calculations.elemanal.elements;

import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.google.common.base.Objects;

import java.math.BigDecimal;

public class Isotope extends ChemicalElement {

    private final int massNumber;

    private final BigDecimal abundance;

    public Isotope(int atomicNumber, String chemicalSymbol, BigDecimal mass, int charge, int massNumber, BigDecimal abundance) {
        super(atomicNumber, chemicalSymbol, mass, charge);
        this.massNumber = massNumber;
        this.abundance = abundance;
    }

    public int massNumber() {
        return massNumber;
    }

    public BigDecimal abundance() {
        return abundance;
    }

    /**
     * Overloads are picked at compile time, so this override is what lets a collector see an
     * isotope. Without it, the inherited accept would call add(ChemicalElement, ...).
     */
    @Override
    public void accept(ChemicalElementCollector<?> collector, BigDecimal multiplier) {
        collector.add(this, multiplier);
    }

    /**
     * Only another Isotope can be equal. Abundance, like mass, is compared with BigDecimal.equals,
     * so 0.5 and 0.50 do not match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if ( (o == null) || (o.getClass() != this.getClass())) {
            return false;
        }
        Isotope other = (Isotope) o;
        return (this.atomicNumber() == other.atomicNumber())
          && (this.charge() == other.charge())
          && Objects.equal(this.chemicalSymbol(), other.chemicalSymbol())
          && (this.mass().equals(other.mass()))
          && (this.massNumber() == other.massNumber())
          && (abundance().equals(other.abundance()));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(atomicNumber(), charge(), chemicalSymbol(), mass(), massNumber(), abundance());
    }
}
