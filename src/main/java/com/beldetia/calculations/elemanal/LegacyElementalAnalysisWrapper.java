package com.beldetia.calculations.elemanal;

import beldetia.common.util.Pair;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.Isotope;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.elements.collectors.ChemicalElementCollector;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.FormulaAtomGroup;
import com.beldetia.calculations.elemanal.formula.FormulaAtomTransformer;
import com.beldetia.calculations.elemanal.formula.FormulaFragment;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;
import com.beldetia.calculations.elemanal.groups.ElementGroups;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The legacy elemental analysis API (double and int results, formatted strings) over
 * ElementalAnalysis. The input is a molecule, whose S-group multipliers count through
 * ElementGroups, or a formula string.
 */
public class LegacyElementalAnalysisWrapper {

    private static final PeriodicTable PERIODIC_TABLE = new PeriodicTable();

    private static final Set<FormulaGenerationRule> FORMULA = EnumSet.of(FormulaGenerationRule.IGNORE_MASS_NUMBERS, FormulaGenerationRule.IGNORE_CHARGE);
    private static final Set<FormulaGenerationRule> ISOTOPE_FORMULA = EnumSet.of(FormulaGenerationRule.IGNORE_CHARGE);

    private ElementalAnalysisImpl analysis;

    /** All atoms in one fragment: gives the formulas without dots. */
    private MolecularFormula formula;

    /** One fragment per connected part or dot-separated part: gives the dot-disconnected formulas. */
    private MolecularFormula fragments;

    /**
     * Sets a formula string such as "CuSO4.5H2O" or "[13C]H4".
     *
     * @throws IllegalArgumentException if the formula is invalid or names an unknown element or
     *         isotope
     */
    public void setMolecule(String formula) {
        try {
            fragments = MolecularFormulaParser.parse(formula);
        } catch (InvalidFormulaException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        this.formula = fragments;
        analysis = new ElementalAnalysisImpl(PERIODIC_TABLE,
                fragments.toMultiset().transform(FormulaConverters.formulaAtomToElement(PERIODIC_TABLE)), fragments);
    }

    /**
     * Sets a molecule; the molecule is not changed.
     *
     * @param formulaFromPseudo true reads the alias of a pseudo atom as a formula, false leaves
     *        pseudo atoms out
     */
    public void setMolecule(Molecule molecule, boolean formulaFromPseudo) {
        molecule = molecule.cloneMolecule();
        if (!formulaFromPseudo) {
            for (MolAtom atom : molecule.getAtomArray()) {
                if (atom.isPseudo()) {
                    molecule.removeAtom(atom);
                }
            }
        }
        // Only multiple groups and repeating units change the counts, and ElementGroups takes no
        // other S-group: the others (data, superatom, ...) are dropped, their atoms kept.
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            if (sgroup.getSgroupType() != SgroupType.MULTIPLE && sgroup.getSgroupType() != SgroupType.SRU) {
                while (sgroup.getChildSgroupCount() > 0) {
                    sgroup.getChildSgroup(0).setParentSgroup(sgroup.getParentSgroup());
                }
                molecule.removeSgroup(sgroup);
            }
        }
        analysis = analyse(molecule);
        formula = new MolecularFormula(List.of(fragment(analysis)));
        List<FormulaFragment> parts = new ArrayList<>();
        for (Molecule part : molecule.convertToFrags()) {
            parts.add(fragment(analyse(part)));
        }
        fragments = new MolecularFormula(parts);
    }

    private static ElementalAnalysisImpl analyse(Molecule molecule) {
        return (ElementalAnalysisImpl) new ElementalAnalysisBuilder(PERIODIC_TABLE)
                .addGroup(ElementGroups.fromMolecule(molecule, PERIODIC_TABLE))
                .build();
    }

    private static FormulaFragment fragment(ElementalAnalysisImpl analysis) {
        return new FormulaFragment(BigDecimal.ONE, List.of(new FormulaAtomGroup(analysis.collect(new FormulaAtomCollector()))));
    }

    public double mass() {
        return analysis.mass().doubleValue();
    }

    /**
     * The decimal places the mass is known to: those of the least precise atomic mass in it.
     */
    public int massPrecision() {
        return analysis.mass().scale();
    }

    public double exactMass() {
        return analysis.exactMass().doubleValue();
    }

    /**
     * The decimal places the exact mass is known to: those of the least precise isotope mass in it.
     */
    public int exactMassPrecision() {
        return analysis.exactMass().scale();
    }

    public int nominalMass() {
        return analysis.nominalMass().intValue();
    }

    /**
     * The formula in Hill order, without mass numbers, e.g. "C2H6O".
     */
    public String formula() {
        return formula.toString(FORMULA);
    }

    /**
     * The formula with non-integer atom counts rounded to the given number of decimal places.
     */
    public String formula(int digits) {
        return formula.toString(FORMULA, count -> (count.compareTo(BigDecimal.ONE) == 0) ? ""
                : count.setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
    }

    public String isotopeFormula() {
        return isotopeFormula(true);
    }

    /**
     * The formula with the mass numbers of isotope-labelled atoms, e.g. "C[2H]3Cl".
     *
     * @param symbolD true writes 2H and 3H as D and T
     */
    public String isotopeFormula(boolean symbolD) {
        return symbols(formula.toString(ISOTOPE_FORMULA), symbolD);
    }

    /**
     * The formulas of the fragments joined by dots, e.g. "C2H4O2.H3N".
     */
    public String dotDisconnectedFormula() {
        return fragments.toString(dotDisconnected(FORMULA));
    }

    /**
     * The dot-disconnected formula with equal fragments written once after their number, in the
     * order they first come, e.g. "2H2O.NaCl".
     */
    public String dotDisconnectedFormulaWithGrouping() {
        Map<String, BigDecimal> groups = new LinkedHashMap<>();
        for (FormulaFragment fragment : fragments.fragments()) {
            String f = new MolecularFormula(List.of(new FormulaFragment(BigDecimal.ONE, fragment.atomGroups()))).toString(FORMULA);
            groups.merge(f, fragment.stoichiometricCoeff(), BigDecimal::add);
        }
        return groups.entrySet().stream()
                .map(e -> (e.getValue().compareTo(BigDecimal.ONE) == 0 ? "" : e.getValue().toString()) + e.getKey())
                .collect(Collectors.joining("."));
    }

    public String dotDisconnectedIsotopeFormula() {
        return dotDisconnectedIsotopeFormula(true);
    }

    /**
     * @param symbolD true writes 2H and 3H as D and T
     */
    public String dotDisconnectedIsotopeFormula(boolean symbolD) {
        return symbols(fragments.toString(dotDisconnected(ISOTOPE_FORMULA)), symbolD);
    }

    /**
     * The mass percentage of each element, isotopes counted with their element, e.g.
     * "C 52.14%, H 13.13%, O 34.73%".
     *
     * @param precision decimal places of the percentages
     */
    public String composition(int precision) {
        return composition(precision, FormulaAtomTransformer.from(FORMULA), false);
    }

    public String isotopeComposition(int precision) {
        return isotopeComposition(precision, true);
    }

    /**
     * The mass percentage of each element and of each labelled isotope apart.
     *
     * @param precision decimal places of the percentages
     * @param symbolD true writes 2H and 3H as D and T
     */
    public String isotopeComposition(int precision, boolean symbolD) {
        return composition(precision, Function.identity(), symbolD);
    }

    private String composition(int precision, Function<FormulaAtom, FormulaAtom> key, boolean symbolD) {
        Map<FormulaAtom, BigDecimal> percentages = new LinkedHashMap<>();
        analysis.composition().forEach((atom, percentage) -> percentages.merge(key.apply(atom), percentage, BigDecimal::add));
        return percentages.entrySet().stream()
                .map(e -> symbols(e.getKey().toString(), symbolD) + " " + e.getValue().setScale(precision, RoundingMode.HALF_UP).toPlainString() + "%")
                .collect(Collectors.joining(", "));
    }

    /**
     * The isotope distribution as (mass, abundance) pairs in increasing mass. The masses are sums of
     * mass numbers, divided by the charge for a charged input.
     *
     * @param sumToOne true gives abundances that add up to 1, false abundances relative to the
     *        highest peak, which is 1
     */
    public List<Pair<BigDecimal, BigDecimal>> calcIsotopeDistribution(boolean sumToOne) {
        Map<BigDecimal, BigDecimal> distribution = analysis.isotopeDistribution();
        BigDecimal sum = distribution.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        List<Pair<BigDecimal, BigDecimal>> peaks = new ArrayList<>();
        distribution.forEach((mass, abundance) -> peaks.add(new Pair<>(mass,
                sumToOne ? abundance.divide(sum, MathContext.DECIMAL32) : abundance)));
        return peaks;
    }

    public int atomCount() {
        return analysis.atomCount().intValue();
    }

    /**
     * The number of atoms of the atomic number, of any mass number.
     */
    public int atomCount(int atomicNumber) {
        return analysis.atomCount(atomicNumber).intValue();
    }

    /**
     * The number of atoms labelled with the mass number; unlabelled atoms are not counted.
     */
    public int atomCount(int atomicNumber, int massNumber) {
        return analysis.atomCount(atomicNumber, massNumber).intValue();
    }

    private static Set<FormulaGenerationRule> dotDisconnected(Set<FormulaGenerationRule> rules) {
        Set<FormulaGenerationRule> result = EnumSet.of(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS);
        result.addAll(rules);
        return result;
    }

    /**
     * Writes [2H] and [3H] as D and T (and [2H+] as [D+]) when symbolD is true.
     */
    private static String symbols(String formula, boolean symbolD) {
        if (!symbolD) {
            return formula;
        }
        return formula.replaceAll("\\[2H\\]", "D").replaceAll("\\[3H\\]", "T")
                .replaceAll("\\[2H(?=[+-])", "[D").replaceAll("\\[3H(?=[+-])", "[T");
    }

    /**
     * Collects the formula atoms of the elements, isotopes with their mass numbers.
     */
    private static class FormulaAtomCollector implements ChemicalElementCollector<RealMultiset<FormulaAtom>> {

        private final ImmutableRealMultiset.Builder<FormulaAtom> atoms = ImmutableRealMultiset.builder();

        @Override
        public void add(ChemicalElement element, BigDecimal multiplier) {
            atoms.add(FormulaAtom.from(element.chemicalSymbol(), element.charge()), multiplier);
        }

        @Override
        public void add(Isotope isotope, BigDecimal multiplier) {
            atoms.add(FormulaAtom.from(isotope.chemicalSymbol(), isotope.massNumber(), isotope.charge()), multiplier);
        }

        @Override
        public RealMultiset<FormulaAtom> result() {
            return atoms.build();
        }
    }
}
