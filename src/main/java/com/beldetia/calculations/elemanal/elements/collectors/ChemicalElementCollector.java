/*
 * Defines a collector that is fed one element or isotope at a time, each with a multiplier, and
 * returns its accumulated value from result().
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;

import java.math.BigDecimal;

public interface ChemicalElementCollector<T> {

        void add(ChemicalElement element, BigDecimal multiplier);
        void add(Isotope isotope, BigDecimal multiplier);

        T result();

    }
