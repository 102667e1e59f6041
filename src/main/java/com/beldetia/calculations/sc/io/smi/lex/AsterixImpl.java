/*
 * Represents the SMILES wildcard '*' as an atom token with atomic number 0. The token has no
 * state: parse consumes exactly one '*' or throws TokenizeException, and any two instances are
 * equal and share the hash of the fixed fragment.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;

public final class AsterixImpl implements Asterix {

    @Override
    public boolean isAtom() {
        return true;
    }

    @Override
    public String getFragment() {
        return "*";
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.asterix(this);
    }

    @Override
    public int getAtomicNumber() {
        // Zero is used for the wildcard because no element has that number.
        return 0;
    }

    public static SmiFragment parse(int index, String smiles) {
        if (smiles.charAt(index) != '*') {
            throw new TokenizeException("Not an asterix.", smiles, index);
        }
        // The fragment length is 1 because the wildcard is always a single character.
        return new SmiFragmentImpl(1, new AsterixImpl());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFragment());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj.getClass() == getClass();
    }

    @Override
    public String toString() {
        return "Asterix *";
    }

}
