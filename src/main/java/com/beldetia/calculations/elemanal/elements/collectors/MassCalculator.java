/*
 * Sums coefficient-weighted element and isotope masses and charges, then subtracts one electron
 * mass per unit of net charge and rounds to the coarsest scale seen.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MassCalculator implements ChemicalElementCollector<BigDecimal> {

    private static final BigDecimal ELECTRON_MASS = new BigDecimal("0.0005485799");

    private BigDecimal mass = BigDecimal.ZERO;
    /**
     * Starts at MAX_VALUE so the first min takes the first mass's scale.
     */
    private int scale = Integer.MAX_VALUE;
    private BigDecimal charge = BigDecimal.ZERO;

    @Override
    public void add(ChemicalElement element, BigDecimal coefficient) {
        addMass(element, coefficient);
    }

    @Override
    public void add(Isotope isotope, BigDecimal coefficient) {
        addMass(isotope, coefficient);
    }

    @Override
    public BigDecimal result() {
        BigDecimal massWithChargeCorrection = mass.subtract(charge.multiply(ELECTRON_MASS));
        // Masses 12.011 and 1.00794 give scale 3, so the sum rounds HALF_UP to three decimals.
        return massWithChargeCorrection.setScale(scale, RoundingMode.HALF_UP);
    }

    private void addMass(ChemicalElement element, BigDecimal coefficient) {
        mass = mass.add(element.mass().multiply(coefficient));
        scale = Math.min(scale, element.mass().scale());
        // Charge 1 with coefficient 2 adds 2, so result later subtracts twice ELECTRON_MASS.
        charge = charge.add(BigDecimal.valueOf(element.charge()).multiply(coefficient));
    }
}
