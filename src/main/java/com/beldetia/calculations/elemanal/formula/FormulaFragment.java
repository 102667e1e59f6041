/*
 * Pairs a stoichiometric coefficient with a list of atom groups, forming one dot-separated piece
 * of a molecular formula, and prints them as the coefficient followed by the groups.
 */
package com.beldetia.calculations.elemanal.formula;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaFragment {
	private static final Log LOG = LogFactory.getLog(FormulaFragment.class);

	private final BigDecimal stoichiometricCoeff;
	private final List<FormulaAtomGroup> atomGroups;
	
	public FormulaFragment(final BigDecimal stoichiometricCoeff, final List<FormulaAtomGroup> atomGroups) {
		// The guard skips building the trace strings unless trace logging is on.
		if (LOG.isTraceEnabled()) {
			LOG.trace("Stoichiometric coeff.: " + stoichiometricCoeff);
			LOG.trace("Atom groups:           " + atomGroups);
		}
		this.stoichiometricCoeff = stoichiometricCoeff;
		this.atomGroups = atomGroups;
	}
	
	public BigDecimal stoichiometricCoeff() {
		return stoichiometricCoeff;
	}
	
	public List<FormulaAtomGroup> atomGroups() {
		return atomGroups;
	}
	
	public String toString(final Function<FormulaAtom, FormulaAtom> atomTransformer,
    				       final Function<BigDecimal, String> bigDecimalToStringFunction) {
		StringBuilder sb = new StringBuilder();
		// compareTo ignores scale, so both 1 and 1.00 are omitted. Coefficient 2 with groups "H2O"
		// prints "2H2O", and the coefficient is always printed with BigDecimal.toString rather
		// than the given function.
		if (stoichiometricCoeff.compareTo(BigDecimal.ONE) != 0) {
			sb.append(stoichiometricCoeff.toString());
		}
		sb.append(FormulaAtomGroup.formulaGroupsToString(atomGroups, atomTransformer, bigDecimalToStringFunction));
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return toString(Function.identity(), BigDecimal::toString);
	}
}
