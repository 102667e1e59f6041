package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.HashRealMultiset;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MolecularFormula {
	private List<FormulaFragment> fragments;
	
	public MolecularFormula(List<FormulaFragment> fragments) {
		this.fragments = fragments;
	}
	
	public List<FormulaFragment> fragments() {
		return fragments;
	}
	
	/**
	 * Throws when any group has a non-numeric multiplier; see toMultisetBuilder.
	 */
	public RealMultiset<FormulaAtom> toMultiset() {
		ImmutableRealMultiset.Builder<FormulaAtom> builder = ImmutableRealMultiset.builder();
		for (FormulaFragment fragment : fragments) {
			fragment.atomGroups().forEach(group -> group.toMultisetBuilder(fragment.stoichiometricCoeff(), builder));
		}
		return builder.build();
	}
	
	/**
	 * Collapses the nested groups of the molecular formula fragment by fragment.
	 * 
	 * @return A new molecular formula with collapsed fragments.
	 */
	public MolecularFormula collapseNestedGroups() {
		ImmutableList.Builder<FormulaFragment> newFrags = ImmutableList.builder();
		for (FormulaFragment fragment : fragments) {
			// Every fragment's groups go into one fresh group that has no multiplier, so the
			// fragment prints without outer parentheses.
			FormulaAtomGroup collapsedGroup = new FormulaAtomGroup(new HashRealMultiset<>(), new ArrayList<>());
			fragment.atomGroups().forEach(group -> group.collapseTo(collapsedGroup));
			newFrags.add(new FormulaFragment(fragment.stoichiometricCoeff(), ImmutableList.of(collapsedGroup)));
		}
		return new MolecularFormula(newFrags.build());
	}
	
	/**
	 * Collapses the nested groups of the molecular formula and the fragments.
	 * Groups with non-numeric multipliers are kept as nested groups.
	 * 
	 * @return A single collapsed FormulaAtomGroup with the weighted sum of all atoms.
	 */
	public FormulaAtomGroup collapseFragments() {
		FormulaAtomGroup result = new FormulaAtomGroup(new HashRealMultiset<>(), new ArrayList<>());
		for (FormulaFragment fragment : fragments) {
			// Each fragment's coefficient scales its atoms, so "2H2O.NaCl" sums to H4O2NaCl.
			fragment.atomGroups().forEach(group -> group.collapseTo(result, fragment.stoichiometricCoeff()));
		}
		return result;
	}
	
	/**
	 * Checks for non-numeric group multipliers in the collapsed formula.
	 * 
	 * @return True if any of the formula groups does not have a numeric group multiplier, false otherwise.
	 */
	public boolean containsNonNumericGroupMultiplier() {
		// Only groups with non-numeric multipliers survive collapsing as nested groups.
		return !collapseFragments().nestedGroups().isEmpty();
	}
	
	@Override
	public String toString() {
		// Uses the default count format, which leaves out counts of one.
		return toString(EnumSet.of(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS));
	}
	
	public String toString(final Set<FormulaGenerationRule> rules, final Function<BigDecimal, String> bigDecimalToStringFunction) {
		if (rules.contains(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS)) {
			return collapseNestedGroups().fragments().stream()
										 .map(f -> f.toString(FormulaAtomTransformer.from(rules), bigDecimalToStringFunction))
										 .collect(Collectors.joining("."));
		} else {
			return collapseFragments().toString(FormulaAtomTransformer.from(rules), bigDecimalToStringFunction);
		}
	}
	
	public String toString(final Set<FormulaGenerationRule> rules) {
		// A count equal to one prints as nothing, so H1 becomes H; other counts use
		// BigDecimal.toString.
		return toString(rules, bigDecimal -> (bigDecimal.compareTo(BigDecimal.ONE) == 0) ? "" : bigDecimal.toString());
	}
}
