/*
 * Token for a run of spaces and tabs in the input. parse consumes the whole run as one fragment,
 * while the token itself always writes a single tab. As a result, the length of the original run
 * survives only in the fragment length. Equality and hash use the fixed tab fragment, so all
 * instances are equal.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;

public final class WhiteSpaceSeparationImpl implements WhiteSpaceSeparation {

    /**
     * Simple white space separation not insisting in tab characters
     */
    public WhiteSpaceSeparationImpl() {
    }

    @Override
    public String getFragment() {
        return "\t";
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.whiteSpaceSeparation(this);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFragment());
    }

    public static SmiFragment parse(int index, String smiles) {
        int j = index;
        // Stops at the first character that is neither a space nor a tab, or at the end of the
        // string.
        for (; j < smiles.length(); ++j) {
            char cj = smiles.charAt(j);
            if (cj != ' ' && cj != '\t') {
                break;
            }
        }
        // j is unchanged only when the character at the index is not whitespace.
        if (j == index) {
            throw new TokenizeException("No white space separator", smiles, index);
        }
        // For "CC  \tO" at index 2, j stops at 5, so three characters are consumed.
        return new SmiFragmentImpl(j - index, new WhiteSpaceSeparationImpl());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        WhiteSpaceSeparationImpl other = (WhiteSpaceSeparationImpl) obj;
        if (!other.getFragment().equals(getFragment())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "White space separation: '" + getFragment() + "'";
    }

}
