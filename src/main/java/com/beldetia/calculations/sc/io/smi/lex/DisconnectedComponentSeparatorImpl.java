/*
 * Token for '.', the separator between disconnected components in a SMILES string. The token has
 * no state: parse accepts exactly one '.' or throws TokenizeException. All instances are equal,
 * and each hashes from the fixed fragment, so equal tokens hash alike.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;

public final class DisconnectedComponentSeparatorImpl implements DisconnectedComponentSeparator {

    @Override
    public String getFragment() {
        return ".";
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.disconnectedComponentSeparator(this);
    }

    public static SmiFragment parse(int index, String smiles) {
        if (smiles.charAt(index) != '.') {
            throw new TokenizeException("Invalid disconnected component specification.", smiles, index);
        }
        // The separator is one character, so the fragment length is 1.
        return new SmiFragmentImpl(1, new DisconnectedComponentSeparatorImpl());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        // The class has no fields, so matching classes is enough for equality.
        return true;
    }

    @Override
    public String toString() {
        return "Disconnected component separator: '" + getFragment() + "'";
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFragment());
    }

}
