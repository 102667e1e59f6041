package com.beldetia.calculations.sc.io.smi.lex.util;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Element symbols and number reading for the SMILES tokenizer.
 */
public final class SmiSymbolUtils {

    /**
     * Symbols of the elements; index Z - 1 holds the symbol of atomic number Z.
     */
    private static final List<String> SYMBOLS = ImmutableList.of(
            "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne",
            "Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca",
            "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn",
            "Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr",
            "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn",
            "Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd",
            "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb",
            "Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg",
            "Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th",
            "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm",
            "Md", "No", "Lr", "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds",
            "Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og");

    /**
     * Holds static helpers only; no instances are created.
     */
    private SmiSymbolUtils() {
    }

    /**
     * Properly cased element symbols; index Z - 1 holds the symbol of atomic number Z.
     */
    public static List<String> getSmiAtomSymbols() {
        return SYMBOLS;
    }

    /**
     * Atomic number of the element symbol starting at start, or -1 if there is none. A two-letter
     * symbol is preferred to a one-letter one ("Cl" over "C"). Unless caseSensitive is set, a
     * lower-case first letter is accepted too, as aromatic atoms are written ("c", "se"). The
     * wildcard '*' gives 0.
     */
    public static int getAtomicNumberFromFragment(final char[] chars, final int start, final boolean caseSensitive) {
        // An out-of-range start gives -1 rather than throwing.
        if (start < 0 || start >= chars.length) {
            return -1;
        }
        // '*' is matched before any case handling, so it gives 0 in either mode.
        if (chars[start] == '*') {
            return 0;
        }
        char first = chars[start];
        if (!caseSensitive) {
            // Only the first letter is upper-cased, so "cl" is tried as "Cl". With caseSensitive
            // set, a lower-case first letter matches nothing and gives -1.
            first = Character.toUpperCase(first);
        }
        // A two-letter symbol is tried only when the next character is lower case. Example: "CO"
        // is read as "C" (6), while "Co" gives 27.
        if (start + 1 < chars.length && Character.isLowerCase(chars[start + 1])) {
            final int z = SYMBOLS.indexOf(new String(new char[] {first, chars[start + 1]}));
            if (z > -1) {
                return z + 1;
            }
        }
        // Falls back to one letter when the pair is no symbol. Example: "Cx" gives 6.
        final int z = SYMBOLS.indexOf(String.valueOf(first));
        return z > -1 ? z + 1 : -1;
    }

    /**
     * Value of the run of digits starting at start, or -1 if there is no digit there (also when
     * start is past the end).
     */
    public static int getUnsignedNumberValue(final char[] chars, final int start) {
        if (start < 0 || start >= chars.length || !isDigit(chars[start])) {
            return -1;
        }
        int ret = 0;
        // Example: "013" gives 13. The sum has no overflow guard, so a run of more than nine
        // digits can wrap past the int range.
        for (int i = start; i < chars.length && isDigit(chars[i]); i++) {
            ret = ret * 10 + (chars[i] - '0');
        }
        return ret;
    }

    public static boolean isDigit(final char c) {
        // Only ASCII '0' to '9' count, unlike Character.isDigit.
        return c >= '0' && c <= '9';
    }
}
