/*
 * Reads the organic-subset element symbols B, C, N, O, P, S, F, Cl, Br and I, in uppercase
 * (non-aromatic) or lowercase (aromatic) form, and turns them into atom tokens. Three arrays that
 * share one index link each symbol to its atomic number. parse scans them forward to match one or
 * two characters, and getFragment scans them to write the symbol back. Equality and hash combine
 * the aromatic flag with the atomic number.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.security.InvalidParameterException;

public final class OrganicSubsetAtomImpl implements OrganicSubsetAtom {

    /**
     * There are two-letter atoms in this list ("Br", "Cl"); they must come
     * before the one-letter atoms they start with.
     * Do not change the order or add atoms!
     */
    private static final String[] NON_AROMATIC_ATOMS = {"Br", "Cl", "C", "O", "N", "P", "S", "F", "B", "I"};
    /**
     * Entry i is the lowercase form of NON_AROMATIC_ATOMS entry i; parse and getFragment both
     * depend on that matching index.
     */
    private static final String[] AROMATIC_ATOMS = {"br", "cl", "c", "o", "n", "p", "s", "f", "b", "i"};
    /**
     * ATOMIC_NUMBERS[i] belongs to the symbols at index i, for example index 1 pairs "Cl" and "cl"
     * with 17. The numbers are all distinct, so the reverse lookup in getFragment is unambiguous.
     */
    private static final int[] ATOMIC_NUMBERS = {35, 17, 6, 8, 7, 15, 16, 9, 5, 53};

    private final boolean aromatic;
    private final int atomicNumber;

    /**
     * Numbers below 1 are rejected and the atom is always non-aromatic. A number missing from
     * ATOMIC_NUMBERS passes this check and makes getFragment throw later.
     */
    public OrganicSubsetAtomImpl(int atomicNumber) {
        if (atomicNumber < 1) {
            throw new InvalidParameterException("Invalid atomic numer: " + atomicNumber);
        }
        this.atomicNumber = atomicNumber;
        this.aromatic = false;
    }

    /**
     * No check is made here, so any number is accepted; getFragment throws IllegalStateException
     * for a number that is not in ATOMIC_NUMBERS.
     */
    public OrganicSubsetAtomImpl(boolean aromatic, int atomicNumber) {
        this.aromatic = aromatic;
        this.atomicNumber = atomicNumber;
    }

    @Override
    public boolean isAtom() {
        return true;
    }

    public static SmiFragment parse(int index, String smiles) {
        Preconditions.checkNotNull(smiles);
        // An index at or past the end is reported as InvalidParameterException, not
        // TokenizeException.
        if (index >= smiles.length()) {
            throw new InvalidParameterException("Invalid index in smiles.");
        }

        final char ci = smiles.charAt(index);
        // At the last character cii becomes '\0', so two-letter symbols cannot match and nothing
        // is read past the end.
        final char cii = (index + 1 < smiles.length()) ? smiles.charAt(index + 1) : '\0';

        int atno = -1;
        int len = 0;
        boolean aroma = false;
        // The first match wins. "Cl" at index 0 matches entry 1 with length 2 before entry 2 ("C")
        // is tried. For "Cc", entry 1 needs 'l' and fails, so entry 2 matches "C" with length 1.
        for (int i = 0; i < ATOMIC_NUMBERS.length; ++i) {
            final String na = NON_AROMATIC_ATOMS[i];
            final String aa = AROMATIC_ATOMS[i];
            if (na.length() == 1) {
                if (ci == na.charAt(0)) {
                    atno = ATOMIC_NUMBERS[i];
                    aroma = false;
                    len = 1;
                    break;
                } else if (ci == aa.charAt(0)) {
                    atno = ATOMIC_NUMBERS[i];
                    aroma = true;
                    len = 1;
                    break;
                }
            } else {
                if ((ci == na.charAt(0)) && (cii == na.charAt(1))) {
                    atno = ATOMIC_NUMBERS[i];
                    aroma = false;
                    len = 2;
                    break;
                } else if ((ci == aa.charAt(0)) && (cii == na.charAt(1))) {
                    atno = ATOMIC_NUMBERS[i];
                    aroma = true;
                    len = 2;
                    break;
                }
            }
        }
        // len is still 0 only when no entry matched, for example at 'X' or 'H'.
        if (len == 0) {
            throw new TokenizeException("Fragment is not an organic subset atom. '..." + smiles.substring(index) + "'", smiles, index);
        }
        // The fragment length is the number of characters consumed, 1 or 2.
        return new SmiFragmentImpl(len, new OrganicSubsetAtomImpl(aroma, atno));
    }

    /**
     * Returns a new token with the same atomic number and the given flag; this instance is left
     * unchanged.
     */
    public OrganicSubsetAtomImpl asAromatic(boolean aromatic) {
        return new OrganicSubsetAtomImpl(aromatic, getAtomicNumber());
    }

    @Override
    public String getFragment() {
        for (int i = 0; i < ATOMIC_NUMBERS.length; ++i) {
            if (atomicNumber == ATOMIC_NUMBERS[i]) {
                return this.aromatic ? AROMATIC_ATOMS[i] : NON_AROMATIC_ATOMS[i];
            }
        }
        // Reached only for a number missing from the table, which both constructors allow.
        throw new IllegalStateException("Invalid atomic number " + atomicNumber);
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.organicSubsetAtom(this);
    }

    @Override
    public boolean isInAromaticRing() {
        return this.aromatic;
    }

    @Override
    public int getAtomicNumber() {
        return this.atomicNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.isInAromaticRing(), this.getAtomicNumber());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        OrganicSubsetAtomImpl other = (OrganicSubsetAtomImpl) obj;
        if (other.isInAromaticRing() != this.isInAromaticRing()) {
            return false;
        }
        if (other.getAtomicNumber() != this.getAtomicNumber()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Organic subset atom. Atno: "
                + atomicNumber + ", aromatic: "
                + aromatic + ", fragment: '"
                + getFragment() + "'";
    }

}
