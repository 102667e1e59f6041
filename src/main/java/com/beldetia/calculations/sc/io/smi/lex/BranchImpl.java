/*
 * Token for branch parentheses, held as a single flag: true for '(' and false for ')'. parse
 * consumes one character. getFragment, isOpen, isClose, equals and hashCode all derive from that
 * flag, so there are only two distinct token values.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public final class BranchImpl implements Branch {

    private final boolean open;

    public BranchImpl(boolean open) {
        Preconditions.checkNotNull(open);
        this.open = open;
    }

    @Override
    public String getFragment() {
        if (isOpen()) {
            return "(";
        } else {
            return ")";
        }
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisitor) {
        smiTokenVisitor.branch(this);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isClose() {
        // Always the negation of isOpen, so exactly one of the two holds.
        return !open;
    }

    public static SmiFragment parse(int index, String smiles) {
        Branch token;
        // '(' gives an opening token and ')' a closing one; the fragment length is 1 either way.
        if (smiles.charAt(index) == '(') {
            token = new BranchImpl(true);
        } else if (smiles.charAt(index) == ')') {
            token = new BranchImpl(false);
        } else {
            // Any other character at the index is not a branch and is reported with its position.
            throw new TokenizeException("Invalid branch character.", smiles, index);
        }
        return new SmiFragmentImpl(1, token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isOpen());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        BranchImpl other = (BranchImpl) obj;
        // Two branch tokens are equal exactly when both open or both close.
        return this.isOpen() == other.isOpen();
    }

    @Override
    public String toString() {
        return "Branch, open: " + isOpen() + ": '" + this.getFragment() + "'";
    }
}
