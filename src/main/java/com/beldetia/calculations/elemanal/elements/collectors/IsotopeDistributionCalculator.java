/*
 * Builds a nominal-mass isotope pattern, kept as a sorted map from summed mass numbers to
 * probability. It starts from mass 0 with probability 1 and folds in one atom per loop turn. An
 * element atom spreads each existing peak over all of that element's isotopes, while an isotope
 * atom shifts every peak by its single mass number. Charges are summed along the way. result()
 * divides the masses by the total charge when that charge is nonzero, rescales the values so the
 * tallest peak is 1, and drops peaks at or below 1E-8.
 */
package com.beldetia.calculations.elemanal.elements.collectors;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsotopeDistributionCalculator implements ChemicalElementCollector<Map<BigDecimal, BigDecimal>> {

    private static final Log LOG = LogFactory.getLog(IsotopeDistributionCalculator.class);

    private final PeriodicTable periodicTable;
    private BigDecimal charge = BigDecimal.ZERO;
    /**
     * Keys are summed mass numbers and values are their probabilities; after each atom the whole
     * map is replaced by a new one rather than edited.
     */
    private SortedMap<BigDecimal, BigDecimal> massDistributions = new ConcurrentSkipListMap<BigDecimal, BigDecimal>();

    public IsotopeDistributionCalculator(PeriodicTable periodicTable) {
        // The seed peak is a certain mass of zero, so the first atom's isotopes take their
        // abundances directly as probabilities.
        massDistributions.put(BigDecimal.ZERO, BigDecimal.ONE);
        this.periodicTable = periodicTable;
    }


    /*
     * For every atom, combines the current mass distribution with each isotope of the element,
     * summing the probabilities of combinations that end up with the same mass.
     */
    @Override
    public void add(ChemicalElement element, BigDecimal coefficient) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Add element: " + coefficient + " x " + element.chemicalSymbol());
        }
        // intValueExact throws ArithmeticException for a fractional coefficient or one beyond int
        // range; a zero or negative count adds nothing.
        for (int i = 0; i < coefficient.intValueExact(); i++) {
            // Charge is added once per atom, so a coefficient of 2 on an element with charge 1
            // adds 2.
            charge = charge.add(BigDecimal.valueOf(element.charge()));
            final Set<Isotope> isotopes = periodicTable.isotopes(element);
            // Writing into a separate map keeps this atom's loops from reading peaks that the same
            // atom has just produced.
            final SortedMap<BigDecimal, BigDecimal> newMasses = new ConcurrentSkipListMap<BigDecimal, BigDecimal>();
            for (Isotope isotope : isotopes) {
                for (Map.Entry<BigDecimal, BigDecimal> mass : massDistributions.entrySet()) {
                    final BigDecimal newMass = mass.getKey().add(BigDecimal.valueOf(isotope.massNumber()));
                    final BigDecimal newProbability = mass.getValue().multiply(isotope.abundance());
                    // Example: from {0:1}, isotopes 12 (abundance 0.99) and 13 (0.01) give
                    // {12:0.99, 13:0.01}; a second atom gives {24:0.9801, 25:0.0198, 26:0.0001},
                    // where the 25 peak sums two routes.
                    if (newMasses.containsKey(newMass)) {
                        newMasses.put(newMass, newMasses.get(newMass).add(newProbability));
                    } else {
                        newMasses.put(newMass, newProbability);
                    }
                }
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("New mass distribution: " + newMasses);
            }
            massDistributions = newMasses;
        }
    }

    @Override
    public void add(Isotope isotope, BigDecimal coefficient) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Add isotope: " + coefficient + " x " + isotope.massNumber() + isotope.chemicalSymbol());
        }
        for (int i = 0; i < coefficient.intValueExact(); i++) {
            charge = charge.add(BigDecimal.valueOf(isotope.charge()));
            final SortedMap<BigDecimal, BigDecimal> newMasses = new ConcurrentSkipListMap<BigDecimal, BigDecimal>();

            for (Map.Entry<BigDecimal, BigDecimal> mass : massDistributions.entrySet()) {
                // A single isotope has no branching, so each peak keeps its probability; because
                // every key gets the same shift, keys stay distinct.
                newMasses.put(mass.getKey().add(BigDecimal.valueOf(isotope.massNumber())), mass.getValue());
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("New mass distribution: " + newMasses);
            }
            massDistributions = newMasses;
        }
    }

    @Override
    public Map<BigDecimal, BigDecimal> result() {
        // This is a numeric comparison; any zero charge skips correctWithCharge, which would
        // otherwise divide by it.
        if (charge.signum() != 0) {
            // correctWithCharge replaces the stored distribution, so later add or result calls
            // work on the divided keys.
            correctWithCharge();
        }
        // Divides every value by the largest one, so the tallest peak becomes 1; Collections.max
        // throws if an element with no isotopes has emptied the map.
        final SortedMap<BigDecimal, BigDecimal> normalizedMap = Maps.transformValues(massDistributions, new NormalizeFunction(Collections.max(massDistributions.values())));
        if (LOG.isTraceEnabled()) {
            LOG.trace("Mass distribution (normalized values): " + normalizedMap);
        }
        // Because the values are already normalized, this keeps only peaks above 1E-8 of the
        // tallest, and the threshold itself is excluded.
        final SortedMap<BigDecimal, BigDecimal> filteredMap = Maps.filterEntries(normalizedMap, new EntryFilter(new BigDecimal("1E-8")));
        if (LOG.isTraceEnabled()) {
            LOG.trace("Mass distribution (filtered <1e-8):    " + filteredMap);
        }
        // The transformed and filtered maps are lazy views, and copyOf evaluates them once into an
        // immutable map.
        return ImmutableSortedMap.copyOf(filteredMap);
    }

    private void correctWithCharge() {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Total charge of molecules: " + charge);
        }
        final SortedMap<BigDecimal, BigDecimal> chargeCorrectedMap = new ConcurrentSkipListMap<BigDecimal, BigDecimal>();
        for (Map.Entry<BigDecimal, BigDecimal> entry : massDistributions.entrySet()) {
            // DECIMAL32 rounds each quotient to 7 significant digits; for example, mass 100 with
            // charge 2 becomes 50, and a negative charge gives negative keys.
            chargeCorrectedMap.put(entry.getKey().divide(charge, MathContext.DECIMAL32), entry.getValue());
        }
        massDistributions = chargeCorrectedMap;
        if (LOG.isTraceEnabled()) {
            LOG.trace("Mass distribution corrected with charge: " + chargeCorrectedMap);
        }
    }

    private static class NormalizeFunction implements Function<BigDecimal, BigDecimal> {
        private final BigDecimal factor;

        public NormalizeFunction(BigDecimal factor) {
            this.factor = factor;
        }

        @Override
        public BigDecimal apply(BigDecimal input) {
            // The peak equal to the factor maps to exactly 1; every quotient is rounded to 7
            // significant digits.
            return input.divide(factor, MathContext.DECIMAL32);
        }
    }

    private static class EntryFilter implements Predicate<Map.Entry<BigDecimal, BigDecimal>> {
        final BigDecimal filter;

        public EntryFilter(BigDecimal filter) {
            this.filter = filter;
        }

        @Override
        public boolean apply(Map.Entry<BigDecimal, BigDecimal> input) {
            // compareTo ignores scale, so a value equal to 1E-8 written at any scale counts as
            // equal and is excluded.
            return input.getValue().compareTo(filter) > 0;
        }
    }
}
