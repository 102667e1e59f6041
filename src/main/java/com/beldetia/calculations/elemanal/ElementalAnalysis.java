/*
 * Read-only queries on one analysed molecule: total atom count, counts narrowed to an element or
 * to one isotope, three mass figures, formula text, isotope distribution and per-atom composition.
 */
package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.common.annotations.PublicAPI;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

@PublicAPI
public interface ElementalAnalysis {

    BigDecimal atomCount();

    /**
     * Each overload narrows the count further: first to one atomic number, then to one isotope of
     * it.
     */
    BigDecimal atomCount(int atomicNumber);

    BigDecimal atomCount(int atomicNumber, int massNumber);

    BigDecimal mass();

    BigDecimal exactMass();

    BigDecimal nominalMass();

    String formula();

    String formula(Set<FormulaGenerationRule> formulaGenerationRules);

    Map<BigDecimal, BigDecimal> isotopeDistribution();

    Map<FormulaAtom, BigDecimal> composition();

}
