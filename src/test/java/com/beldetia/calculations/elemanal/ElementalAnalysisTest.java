/*
 * Checks elemental analysis of formulas parsed from text: masses, formula strings under generation
 * rules, atom counts, percent composition and isotope distributions. It also covers hydrates,
 * atoms labelled with a mass number and charged ions. Most cases build the analysis with
 * ElementalAnalysisBuilder from the element collection that FormulaConverters makes of the
 * formula. The hydrate case passes the parsed MolecularFormula to ElementalAnalysisImpl, so its
 * fragments can still be written out separately.
 */
package com.beldetia.calculations.elemanal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ElementalAnalysisTest {

    private final PeriodicTable periodicTable = new PeriodicTable();

    /**
     * Parses the formula into an element collection and analyses it against the shared periodic
     * table.
     */
    private ElementalAnalysis analyse(String formula) {
        return new ElementalAnalysisBuilder(periodicTable)
                .addElements(FormulaConverters.formulaToElementCollection(periodicTable).apply(formula))
                .build();
    }

    /**
     * HALF_UP with a fixed scale, and toPlainString so that no exponent notation reaches the
     * compared text.
     */
    private static String round(BigDecimal value, int decimals) {
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    @Test
    void glucose() {
        ElementalAnalysis glucose = analyse("C6H12O6");
        assertEquals("180.16", round(glucose.mass(), 2));
        assertEquals("180.0634", round(glucose.exactMass(), 4));
        // compareTo rather than equals, because BigDecimal equals also compares scale, so 180 and
        // 180.00 would differ.
        assertEquals(0, glucose.nominalMass().compareTo(new BigDecimal(180)));
        assertEquals("C6H12O6", glucose.formula());
        assertEquals(0, glucose.atomCount().compareTo(new BigDecimal(24)));
        Map<FormulaAtom, BigDecimal> composition = glucose.composition();
        // Carbon's share by mass: 6 × 12.011 = 72.066, and 72.066 / 180.16 ≈ 40.00 %. Oxygen's: 6
        // × 15.999 / 180.16 ≈ 53.28 %.
        assertEquals("40.00", round(composition.get(FormulaAtom.from("C")), 2));
        assertEquals("53.28", round(composition.get(FormulaAtom.from("O")), 2));
        Map<BigDecimal, BigDecimal> distribution = glucose.isotopeDistribution();
        // The distribution is keyed by nominal mass and scaled so that the main peak is 1.
        assertEquals(0, distribution.get(new BigDecimal(180)).compareTo(BigDecimal.ONE));
        // M+1 mostly from the six 13C: about 6.9 % of the main peak.
        assertEquals("0.069", round(distribution.get(new BigDecimal(181)), 3));
    }

    @Test
    void hydrateSplitsAtTheDot() {
        MolecularFormula formula = MolecularFormulaParser.parse("CuSO4.5H2O");
        assertEquals(2, formula.fragments().size());
        assertEquals(new BigDecimal(5), formula.fragments().get(1).stoichiometricCoeff());
        // Built directly from the parsed formula so the analysis keeps the dot-separated
        // fragments.
        ElementalAnalysis hydrate = new ElementalAnalysisImpl(periodicTable,
                formula.toMultiset().transform(FormulaConverters.formulaAtomToElement(periodicTable)), formula);
        // The fragment's own elements are written alphabetically, since it has no carbon: Cu, O,
        // S.
        assertEquals("CuO4S.5H2O", hydrate.formula(EnumSet.of(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS)));
        // Merged: O4 plus 5 × O gives O9, and 5 × H2 gives H10.
        assertEquals("CuH10O9S", hydrate.formula());
        // assertEquals uses BigDecimal equals, so the mass must come back with exactly two
        // decimals. The sum is 63.546 + 32.06 + 9 × 15.999 + 10 × 1.008 ≈ 249.68.
        assertEquals(new BigDecimal("249.68"), hydrate.mass());
    }

    @Test
    void massNumbers() {
        ElementalAnalysis methane = analyse("[13C]H4");
        assertEquals("[13C]H4", methane.formula());
        assertEquals("CH4", methane.formula(EnumSet.of(FormulaGenerationRule.IGNORE_MASS_NUMBERS)));
        // 13.00335 + 4 × 1.007825 = 17.03465.
        assertEquals("17.03465", round(methane.exactMass(), 5));
        // Counts atoms with atomic number 6 and mass number 13.
        assertEquals(0, methane.atomCount(6, 13).compareTo(BigDecimal.ONE));

        ElementalAnalysis heavyWater = analyse("D2O");
        assertEquals("[2H]2O", heavyWater.formula());
        assertEquals("20.02312", round(heavyWater.exactMass(), 5));
        assertEquals(0, heavyWater.nominalMass().compareTo(new BigDecimal(20)));
        // With no mass number given, the count takes every hydrogen, including the two deuterium
        // atoms.
        assertEquals(0, heavyWater.atomCount(1).compareTo(new BigDecimal(2)));

        // 14C is not natural, yet known; an unknown mass number is refused.
        assertEquals(0, analyse("[14C]O2").nominalMass().compareTo(new BigDecimal(46)));
        // Carbon has no isotope of mass number 40, so the formula is refused.
        assertThrows(IllegalArgumentException.class, () -> analyse("[40C]"));
    }

    @Test
    void chargedFormula() {
        ElementalAnalysis magnesium = analyse("[Mg+2]");
        assertEquals("[Mg+2]", magnesium.formula());
        // Two electrons less than the atom.
        assertEquals(new BigDecimal("24.304"), magnesium.mass());
        // Peaks are at m/z: mass numbers 24, 25, 26 divided by the charge.
        assertEquals("[12, 12.5, 13]", magnesium.isotopeDistribution().keySet().toString());
    }
}
