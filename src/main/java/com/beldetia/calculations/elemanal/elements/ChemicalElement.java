/*
 * Immutable value type holding an element's atomic number, symbol, mass and charge. It passes
 * itself to a ChemicalElementCollector through accept, so each collector can treat plain elements
 * and isotopes differently.
 */
package com.beldetia.calculations.elemanal.elements;

import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.google.common.base.Objects;

import java.math.BigDecimal;

public class ChemicalElement {

    private final int atomicNumber;

    private final String chemicalSymbol;

    private final BigDecimal mass;

    private final int charge;

    public ChemicalElement(int atomicNumber, String chemicalSymbol, BigDecimal mass, int charge) {
        this.atomicNumber = atomicNumber;
        this.chemicalSymbol = chemicalSymbol;
        this.mass = mass;
        this.charge = charge;
    }

    public int atomicNumber() {
        return atomicNumber;
    }

    public String chemicalSymbol() {
        return chemicalSymbol;
    }

    public BigDecimal mass() {
        return mass;
    }

    public int charge() {
        return charge;
    }

    /**
     * Here this has the static type ChemicalElement, so the add(ChemicalElement, ...) overload is
     * chosen. Isotope overrides accept so that its call reaches add(Isotope, ...). The multiplier
     * is passed on unchanged.
     */
    public void accept(ChemicalElementCollector<?> collector, BigDecimal multiplier) {
        collector.add(this, multiplier);
    }

    /**
     * The getClass test means an Isotope never equals a ChemicalElement, even with the same four
     * fields. BigDecimal.equals counts scale, so masses 1.0 and 1.00 make two elements unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if ( (o == null) || (o.getClass() != this.getClass())) {
            return false;
        }
        ChemicalElement other = (ChemicalElement) o;
        return (this.atomicNumber() == other.atomicNumber())
          && (this.charge() == other.charge())
          && Objects.equal(this.chemicalSymbol(), other.chemicalSymbol())
          && (this.mass().equals(other.mass()));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(atomicNumber(), charge(), chemicalSymbol(), mass());
    }
}
