/*
 * Token for '>', the reaction component separator. The token has no state: parse accepts exactly
 * one '>' or throws TokenizeException. equals and hashCode both rest on the constant fragment, so
 * all instances are equal and hash alike.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;

public final class ReactionComponentSeparatorImpl implements ReactionComponentSeparator {

    public ReactionComponentSeparatorImpl() {
    }

    @Override
    public String getFragment() {
        return ">";
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.reactionComponentSeparator(this);
    }

    public static SmiFragment parse(int index, String smiles) {
        if (smiles.charAt(index) != '>') {
            throw new TokenizeException("No reaction component separator", smiles, index);
        }
        // The separator is one character, so the fragment length is 1.
        return new SmiFragmentImpl(1, new ReactionComponentSeparatorImpl());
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
        if (obj.getClass() != getClass()) {
            return false;
        }

        ReactionComponentSeparatorImpl other = (ReactionComponentSeparatorImpl) obj;
        // Both fragments are the constant ">", so this comparison never separates two instances of
        // this class.
        if (!getFragment().equals(other.getFragment())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Reaction component separator: '" + getFragment() + "'";
    }

}
