/*
 * Represents one atom of a chemical formula as an element symbol with an optional mass number and
 * an integer charge. An atom is built either from its parts or by parsing a token such as "Fe" or
 * "[13C-]". Parsing and printing use the same bracket notation. D and T are folded into H with
 * mass numbers 2 and 3, so equality and hashing treat "D" and "[2H]" as the same atom.
 */
package com.beldetia.calculations.elemanal.formula;

import com.google.common.base.Objects;
import com.google.common.primitives.Ints;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaAtom {
	/**
	 * Group 1 matches a bare symbol; otherwise groups 2, 3 and 4 capture the mass number, symbol
	 * and charge inside the brackets, so "[13C-]" gives 13, "C" and "-".
	 */
	private static final Pattern FORMULA_ATOM_PATTERN = Pattern.compile("([A-Z][a-z]*)|\\[([1-9][0-9]*)?([A-Z][a-z]?)([+-][1-9]*)?\\]");
	
	private final String symbol;
	private final Optional<Integer> massNumber;
	private final int charge;

	public static FormulaAtom from(String symbol, int charge) {
		return new FormulaAtom(symbol, Optional.empty(), charge);
	}
	
	public static FormulaAtom from(String symbol, int massNumber, int charge) {
		return new FormulaAtom(symbol, Optional.of(massNumber), charge);
	}
	
	public static FormulaAtom from(String formulaAtomSymbol) {
		final Matcher m = FORMULA_ATOM_PATTERN.matcher(formulaAtomSymbol);
		if (!m.matches()) {
			throw new IllegalArgumentException("Invalid symbol string: " + formulaAtomSymbol);
		}
		// A bare symbol never carries a mass number or a charge.
		if (m.group(1) != null) {
			return new FormulaAtom(m.group(1), Optional.empty(), 0);
		} else {
			return new FormulaAtom(m.group(3),
					(m.group(2) != null) ? Optional.of(Ints.tryParse(m.group(2))) : Optional.empty(),
					(m.group(4) != null) ? parseChargeString(m.group(4)) : 0); 
		}
	}
	
	FormulaAtom(String symbol, Optional<Integer> massNumber, int charge) {
		if (symbol.equals("D")) {
			// Use only H internally for Deuterium.
			this.symbol = "H";
			this.massNumber = Optional.of(2);
		} else if (symbol.equals("T")) {
			// Use only H internally for Tritium.
			this.symbol = "H";
			this.massNumber = Optional.of(3);
		} else {
			this.symbol = symbol;
			this.massNumber = massNumber;
		}
		this.charge = charge;
	}
	
	public String symbol() {
		return symbol;
	}
	
	public Optional<Integer> massNumber() {
		return massNumber;
	}
	
	public int charge() {
		return charge;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true; 
		}
		// The exact class comparison means a subclass instance never equals a FormulaAtom.
		if ((o == null) || (o.getClass() != this.getClass())) {
			return false; 
		}
		final FormulaAtom f = (FormulaAtom) o;
		return symbol.equals(f.symbol) && massNumber.equals(f.massNumber) && charge == f.charge;
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(symbol, massNumber, charge);
	}

	/**
	 * Brackets surround the atom only when a mass number or a printed nonzero charge is present. A
	 * charge of magnitude 1 prints as the sign alone, so charge 3 on Fe gives "[Fe+3]" and charge
	 * -1 on mass-13 C gives "[13C-]".
	 */
	private String toString(final boolean withCharge) {
		StringBuilder sb = new StringBuilder();
		if(massNumber.isPresent() || (withCharge && charge != 0)) {
			sb.append("[");
		}
		if(massNumber.isPresent()) {
			sb.append(massNumber.get());
		}
		sb.append(symbol);
		if (withCharge && charge < 0) {
			sb.append("-");
		}
		if (withCharge && charge > 0) {
			sb.append("+");
		}
		if (withCharge && Math.abs(charge) > 1) {
			sb.append(Math.abs(charge));
		}
		if(massNumber.isPresent() || (withCharge && charge != 0)) {
			sb.append("]");
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return toString(true);
	}

	/**
	 * A lone sign means magnitude 1; otherwise the digits after the sign give the magnitude, so
	 * "-2" gives -2.
	 */
	private static int parseChargeString(String s) {
		if (s.equals("+")) {
			return 1;
		} else if (s.equals("-")) {
			return -1;
		} else if (s.startsWith("+")) {
			return Ints.tryParse(s.substring(1));
		} else if (s.startsWith("-")) {
			return -Ints.tryParse(s.substring(1));
		} else {
			throw new IllegalArgumentException("Invalid charge: " + s);
		}
	}
}
