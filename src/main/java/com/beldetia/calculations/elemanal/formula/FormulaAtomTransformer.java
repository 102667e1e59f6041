/*
 * Maps each atom to a new one that drops its mass number, its charge or both, as chosen by the
 * IGNORE_MASS_NUMBERS and IGNORE_CHARGE rules. Printed formulas can then merge atoms that differ
 * only in those parts.
 */
package com.beldetia.calculations.elemanal.formula;

import com.beldetia.calculations.elemanal.FormulaGenerationRule;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public class FormulaAtomTransformer implements Function<FormulaAtom, FormulaAtom> {
	private final boolean ignoreMassNumber;
	private final boolean ignoreCharge;
	
	private FormulaAtomTransformer(boolean ignoreMassNumber, boolean ignoreCharge) {
		this.ignoreMassNumber = ignoreMassNumber;
		this.ignoreCharge = ignoreCharge;
	}
	
	public static FormulaAtomTransformer from(final Set<FormulaGenerationRule> rules) {
		return new FormulaAtomTransformer(rules.contains(FormulaGenerationRule.IGNORE_MASS_NUMBERS),
										  rules.contains(FormulaGenerationRule.IGNORE_CHARGE));
	}

	@Override
	public FormulaAtom apply(FormulaAtom atom) {
		// With mass numbers ignored, [13C-] becomes [C-], and D, stored as H with mass 2, becomes
		// plain H.
		return new FormulaAtom(atom.symbol(),
				               ignoreMassNumber ? Optional.empty() : atom.massNumber(),
				               ignoreCharge ? 0 : atom.charge());
	}
}
