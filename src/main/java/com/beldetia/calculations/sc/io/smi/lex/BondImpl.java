/*
 * Maps the four bond symbols '-', '=', '#' and ':' to SmiBondOrder values and back. parse reads
 * one character at the index and returns a one-character fragment. getFragment is its inverse, so
 * a parsed bond writes back as the same symbol. Equality and hash depend only on the order.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public final class BondImpl implements Bond {

    private final SmiBondOrder bondOrder;

    public BondImpl(SmiBondOrder bondOrder) {
        // Rejecting null here keeps getFragment's switch from failing on a null enum.
        Preconditions.checkNotNull(bondOrder);
        this.bondOrder = bondOrder;
    }

    @Override
    public String getFragment() {
        switch (bondOrder) {
            case SINGLE:
                return "-";
            case DOUBLE:
                return "=";
            case TRIPLE:
                return "#";
            case AROMATIC:
                return ":";
            default:
                // Reached only if SmiBondOrder has a constant not listed above; such a constant
                // would also need a case in parse.
                throw new UnsupportedOperationException("Invalid bondOrder in getFragment:" + bondOrder);
        }
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.bond(this);
    }

    public static SmiFragment parse(int index, String smiles) {
        BondImpl token;
        switch (smiles.charAt(index)) {
            case '-':
                token = new BondImpl(SmiBondOrder.SINGLE);
                break;
            case '=':
                token = new BondImpl(SmiBondOrder.DOUBLE);
                break;
            case '#':
                token = new BondImpl(SmiBondOrder.TRIPLE);
                break;
            case ':':
                token = new BondImpl(SmiBondOrder.AROMATIC);
                break;
            default:
                // Any other character is rejected here, including the directional marks '/' and
                // '\', so the caller must pick the matching parser before calling this one.
                throw new TokenizeException("Invalid bond specification.", smiles, index);
        }
        // Every bond symbol is one character, so the fragment length is always 1.
        return new SmiFragmentImpl(1, token);
    }

    @Override
    public SmiBondOrder getOrder() {
        return bondOrder;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(bondOrder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        BondImpl other = (BondImpl) obj;
        return other.bondOrder.equals(bondOrder);
    }

    @Override
    public String toString() {
        return "SMI bond: " + getFragment();
    }
}
