/*
 * Holds one parenthesised level of a formula: a mutable multiset of atoms with real counts, an
 * optional multiplier string and nested groups. collapseTo flattens a formula by folding numeric
 * multipliers into the counts of a target group. toMultisetBuilder expands a formula into an
 * immutable multiset and rejects non-numeric multipliers. Printing sorts atoms with
 * FormulaAtomComparator and recurses into nested groups.
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.HashRealMultiset;
import com.beldetia.calculations.elemanal.ImmutableRealMultiset;
import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaAtomGroup {
	private static final Log LOG = LogFactory.getLog(FormulaAtomGroup.class);

	private final RealMultiset<FormulaAtom> groupAtoms;
	private final Optional<String> groupMultiplier;
	private final List<FormulaAtomGroup> nestedGroups;

	public FormulaAtomGroup(RealMultiset<FormulaAtom> groupAtoms, Optional<String> groupMultiplier, List<FormulaAtomGroup> nestedGroups) {
		// The guard avoids building the trace strings when trace logging is off.
		if (LOG.isTraceEnabled()) {
			LOG.trace("Group atoms:   " + groupAtoms);
			LOG.trace("Group mltp.:   " + groupMultiplier);
			LOG.trace("Nested groups: " + nestedGroups);
		}
		this.groupAtoms = groupAtoms;
		this.groupMultiplier = groupMultiplier;
		this.nestedGroups = nestedGroups;
	}
	
	public FormulaAtomGroup(RealMultiset<FormulaAtom> groupAtoms, List<FormulaAtomGroup> nestedGroups) {
		this(groupAtoms, Optional.empty(), nestedGroups);
	}

	public FormulaAtomGroup(RealMultiset<FormulaAtom> groupAtoms) {
		this(groupAtoms, Optional.empty(), Collections.emptyList());
	}
	
	public RealMultiset<FormulaAtom> groupAtoms() {
		return groupAtoms;
	}
	
	public Optional<String> groupMultiplier() {
		return groupMultiplier;
	}

	public List<FormulaAtomGroup> nestedGroups() {
		return nestedGroups;
	}
	
	/**
	 * An absent multiplier reads as 1, "3" reads as 3, and a string BigDecimal cannot parse, such
	 * as "n", gives empty.
	 */
	Optional<BigDecimal> groupMultiplierAsBigDecimal() {
		if (!groupMultiplier.isPresent()) {
			// An absent multiplier is the same as 1.
			return Optional.of(BigDecimal.ONE);
		} else {
			try {
				return groupMultiplier.map(BigDecimal::new);
			} catch (NumberFormatException nfe) {
				return Optional.empty();
			}
		}
	}
	
	void collapseTo(final FormulaAtomGroup atomGroup) {
		collapseTo(atomGroup, BigDecimal.ONE);
	}
	
	/**
	 * In the numeric case, a group "(CH2)3" collapsed with multiplier 2 adds C 6 and H 12 to the
	 * target and passes 6 down to its nested groups. In the non-numeric case, the atoms are copied
	 * with their own counts into a new group that keeps the multiplier string; that group is added
	 * as a nested group of the target, and the nested groups collapse into the copy with
	 * multiplier 1. The target's atom multiset and nested list must be mutable.
	 */
	void collapseTo(final FormulaAtomGroup atomGroup, final BigDecimal multiplier) {
		Optional<BigDecimal> gm = groupMultiplierAsBigDecimal();
		if (gm.isPresent()) {
			// DECIMAL64 rounds each product to 16 significant digits.
			BigDecimal m = gm.get().multiply(multiplier, MathContext.DECIMAL64);
			atomGroup.addAtoms(groupAtoms, m);
			nestedGroups.forEach(nestedGroup -> nestedGroup.collapseTo(atomGroup, m));
		} else {
			FormulaAtomGroup groupWithNonNumericMultiplier = new FormulaAtomGroup(new HashRealMultiset<>(groupAtoms), groupMultiplier, new ArrayList<>());
			atomGroup.addGroup(groupWithNonNumericMultiplier);
			nestedGroups.forEach(nestedGroup -> nestedGroup.collapseTo(groupWithNonNumericMultiplier, BigDecimal.ONE));
		}
	}
	
	private void addAtoms(final RealMultiset<FormulaAtom> atoms, final BigDecimal multiplier) {
		atoms.entries().forEach(e -> groupAtoms.add(e.element(), e.multiplicity().multiply(multiplier)));
	}
	
	private void addGroup(final FormulaAtomGroup group) {
		nestedGroups.add(group);
	}
	
	/**
	 * Each level multiplies its own multiplier into the one passed in before adding its atoms, so
	 * the counts reaching the builder are the product of all enclosing multipliers.
	 */
	void toMultisetBuilder(final BigDecimal multiplier, final ImmutableRealMultiset.Builder<FormulaAtom> builder) {
		if (!groupMultiplierAsBigDecimal().isPresent()) {
			throw new InvalidFormulaException("Group multiplier is not a number: " + groupMultiplier.get(), List.of());
		}
		BigDecimal m = groupMultiplierAsBigDecimal().get().multiply(multiplier, MathContext.DECIMAL64);
		builder.addAll(groupAtoms(), m);
		nestedGroups().forEach(nestedGroup -> nestedGroup.toMultisetBuilder(m, builder));
	}
	
	public String toString(final Function<FormulaAtom, FormulaAtom> atomTransformer,
			               final Function<BigDecimal, String> bigDecimalToStringFunction) {
		/*
		 * We transform once, to make sure that the atoms are "re-unified",
		 * and not just treated as the same atoms at insertion time.
		 * E.g. [12C][13C] dissolves to C when mass numbers are ignored, and needs to be printed as such.
		 */
		final RealMultiset<FormulaAtom> transformed = groupAtoms.transform(atomTransformer);
		StringBuilder sb = new StringBuilder();
		if (groupMultiplier.isPresent()) {
			sb.append("(");
		}
		// The comparator is told whether carbon is present, so hydrogen moves to second place only
		// in formulas containing carbon.
		SortedSet<FormulaAtom> sortedElements = transformed.entries().stream()
				.map(entry -> entry.element())
				.collect(Collectors.toCollection(() -> new TreeSet<>(new FormulaAtomComparator(containsCarbonAtom(groupAtoms)))));
		for (FormulaAtom f : sortedElements) {
			BigDecimal coeff = transformed.multiplicity(f);
			// Atoms whose count is zero are left out.
			if (coeff.compareTo(BigDecimal.ZERO) == 0) {
				continue;			
			}
			sb.append(f.toString());
			// Counts with digits after the decimal point are wrapped in parentheses, so 0.5
			// hydrogen prints as "H(0.5)" and stays apart from the next symbol.
			if (coeff.scale() <= 0) {
				sb.append(bigDecimalToStringFunction.apply(coeff));
			} else {
				sb.append("(" + bigDecimalToStringFunction.apply(coeff) + ")");
			}
		}
		sb.append(formulaGroupsToString(nestedGroups, atomTransformer, bigDecimalToStringFunction));
		if (groupMultiplier.isPresent()) {
			sb.append(")");
			// The multiplier string is printed as given, as in "(CH2)n".
			sb.append(groupMultiplier.get());
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return toString(Function.identity(), BigDecimal::toString);
	}
	
	public static String formulaGroupsToString(final Iterable<FormulaAtomGroup> groups,
			                                   final Function<FormulaAtom, FormulaAtom> atomTransformer,
			                                   final Function<BigDecimal, String> bigDecimalToStringFunction) {
		StringBuilder sb = new StringBuilder();
		Iterator<FormulaAtomGroup> it = groups.iterator();
		// First group does not need parens.
		if (it.hasNext()) {
			sb.append(it.next().toString(atomTransformer, bigDecimalToStringFunction));
		}
		while (it.hasNext()) {
			String group = it.next().toString(atomTransformer, bigDecimalToStringFunction);
			// Later groups are wrapped in parentheses unless they already start with one, so
			// groups "CH3" and "OH" print as "CH3(OH)".
			if(group.startsWith("(")) {
				sb.append(group);
			} else {
				sb.append("(").append(group).append(")");
			}
		}
		return sb.toString();
	}
	
	private static boolean containsCarbonAtom(final RealMultiset<FormulaAtom> atoms) {
		return atoms.entries().stream()
				 .map(entry -> entry.element().symbol())
				 .anyMatch(symbol -> symbol.equals("C"));
	}
}
