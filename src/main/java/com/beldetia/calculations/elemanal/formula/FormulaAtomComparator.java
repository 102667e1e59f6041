/*
 * Orders formula atoms for printing: carbon comes first, then hydrogen when the formula contains
 * carbon, then the other symbols alphabetically. Ties are broken by mass number and then by
 * charge.
 */
package com.beldetia.calculations.elemanal.formula;

import java.util.Comparator;

public class FormulaAtomComparator implements Comparator<FormulaAtom> {
	private final boolean containsCarbonAtom;
	
	public FormulaAtomComparator(final boolean containsCarbonAtom) {
		this.containsCarbonAtom = containsCarbonAtom;
	}

	@Override
	public int compare(final FormulaAtom o1, final FormulaAtom o2) {
		int symbolComparison = compareSymbols(o1.symbol(), o2.symbol());
		if (symbolComparison != 0) {
			return symbolComparison;
		}
		// An absent mass number counts as 0, so plain C sorts before [12C] and [13C].
		int massNumberComparison = compareNumbers(o1.massNumber().orElse(0), o2.massNumber().orElse(0));
		if (massNumberComparison != 0) {
			return massNumberComparison;
		}
		return compareNumbers(o1.charge(), o2.charge());
	}
	
	private int compareSymbols(String s1, String s2) {
		if (s1.equals(s2)) {
			return 0;
		} else if (s1.equals("C")) {
			// "C"-s go first.
			return -1;
		} else if (s2.equals("C")) {
			return 1;
		} else if (containsCarbonAtom && s1.equals("H")) {
			// "H"-s go second, only if there is at least one "C".
			return -1;
		} else if (containsCarbonAtom && s2.equals("H")) {
			return 1;
		} else {
			return s1.compareTo(s2);
		}
	}
	
	/**
	 * Zero sorts before every nonzero value and the rest rise by value, so charges order as 0, -2,
	 * -1, 1, 2.
	 */
	private int compareNumbers(int i1, int i2) {
		if (i1 == i2) {
			return 0;
		} else if (i1 == 0) {
			// Zero things go first.
			return -1;
		} else if (i2 == 0) {
			return 1;
		} else {
			return i1 - i2;
		}
	}
}
