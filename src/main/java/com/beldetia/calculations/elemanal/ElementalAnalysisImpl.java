/*
 * Answers each count, mass and distribution query by walking the atom multiset once and handing
 * every element and its multiplicity to a collector through the element's accept method, then
 * returning the collector's result. Each query builds a new collector, so no collector state
 * carries over between calls. Formula strings come only from the stored MolecularFormula, while
 * every other query reads only the atom multiset.
 */
package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.elements.collectors.AtomicNumberFilter;
import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.beldetia.calculations.elemanal.elements.collectors.ExactMassCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.IsotopeDistributionCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.IsotopeFilter;
import com.beldetia.calculations.elemanal.elements.collectors.MassCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.MassCompositionCalculator;
import com.beldetia.calculations.elemanal.elements.collectors.NominalMassCalculator;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ElementalAnalysisImpl implements ElementalAnalysis {

    private final PeriodicTable periodicTable;
    /**
     * Multiplicities are BigDecimal, so counts may be fractional. formula() never reads this
     * field.
     */
    private final RealMultiset<ChemicalElement> atoms;
    private final MolecularFormula formula;

    public ElementalAnalysisImpl(PeriodicTable periodicTable, RealMultiset<ChemicalElement> atoms, MolecularFormula formula) {
        this.periodicTable = periodicTable;
        this.atoms = atoms;
        this.formula = formula;
    }

    /**
     * On an empty multiset the collector receives no calls, and its result() alone decides the
     * answer.
     */
    public <T> T collect(ChemicalElementCollector<T> collector) {
        for (RealMultiset.Entry<ChemicalElement> entry : atoms.entries()) {
            entry.element().accept(collector, entry.multiplicity());
        }
        return collector.result();
    }

    @Override
    public BigDecimal atomCount() {
        // In both shown multiset implementations this is the sum of all multiplicities. For
        // example, H at 2 and O at 0.5 give 2.5.
        return atoms.size();
    }

    @Override
    public BigDecimal atomCount(int atomicNumber) {
        // The filter's collected result is asked for its size, giving the total multiplicity of
        // matching atoms rather than a number of distinct entries.
        return collect(new AtomicNumberFilter(atomicNumber)).size();
    }

    @Override
    public BigDecimal atomCount(int atomicNumber, int massNumber) {
        return collect(new IsotopeFilter(atomicNumber, massNumber)).size();
    }

    @Override
    public String formula() {
        // An empty rule set applies no generation rules. Both overloads collapse nested groups
        // before rendering.
        return formula.collapseNestedGroups().toString(EnumSet.noneOf(FormulaGenerationRule.class));
    }

    @Override
    public String formula(Set<FormulaGenerationRule> formulaGenerationRules) {
        return formula.collapseNestedGroups().toString(formulaGenerationRules);
    }

    @Override
    public BigDecimal mass() {
        return collect(new MassCalculator());
    }

    @Override
    public BigDecimal exactMass() {
        // These three collectors take the periodic table, while MassCalculator and the filters are
        // built without it.
        return collect(new ExactMassCalculator(periodicTable));
    }

    @Override
    public BigDecimal nominalMass() {
        return collect(new NominalMassCalculator(periodicTable));
    }

    @Override
    public Map<BigDecimal, BigDecimal> isotopeDistribution() {
        return collect(new IsotopeDistributionCalculator(periodicTable));
    }

    @Override
    public Map<FormulaAtom, BigDecimal> composition() {
        return collect(new MassCompositionCalculator(true));
    }
}
