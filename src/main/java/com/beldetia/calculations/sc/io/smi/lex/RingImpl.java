/*
 * Ring-closure token that holds a number read from a single digit, or from '%' followed by exactly
 * two digits. parse converts the text to an int, and getFragment writes it back, adding '%' when
 * the number has more than one digit. Equality and hash use only the number.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;

public final class RingImpl implements Ring {

    private final int ringClosureValue;

    public RingImpl(int ringClosureValue) {
        this.ringClosureValue = ringClosureValue;
    }

    @Override
    public String getFragment() {
        String frag = Integer.toString(this.ringClosureValue);
        // For example 7 writes back as "7" and 12 as "%12". A parsed "%05" is stored as 5 and
        // writes back as "5", so the original text is not always reproduced.
        if (frag.length() > 1) {
            frag = "%" + frag;
        }
        return frag;
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.ring(this);
    }

    @Override
    public int getRingClosure() {
        return ringClosureValue;
    }

    public static SmiFragment parse(int index, String smiles) {
        final char ci = smiles.charAt(index);
        // Needs two characters after '%', so "C%1" fails the length test. A '%' not followed by
        // two digits falls through to the exception below.
        if (ci == '%' && smiles.length() > index + 2) {
            char cv1 = smiles.charAt(index + 1);
            char cv2 = smiles.charAt(index + 2);
            if (cv1 >= '0' && cv1 <= '9' && cv2 >= '0' && cv2 <= '9') {
                // For "%42" the value is 10*4 + '2' - '0' = 42 and three characters are consumed.
                return new SmiFragmentImpl(3, new RingImpl(10 * (cv1 - '0') + cv2 - '0'));
            }
        } else if (ci >= '0' && ci <= '9') {
            // A bare digit gives a closure from 0 to 9 and consumes one character.
            return new SmiFragmentImpl(1, new RingImpl(ci - '0'));
        }
        throw new TokenizeException("Invalid ring closure.", smiles, index);
    }

    @Override
    public String toString() {
        return "Ring closure: "
                + ringClosureValue + ": '"
                + getFragment() + "'";
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getRingClosure());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        Ring other = (Ring) obj;
        if (other.getRingClosure() != this.getRingClosure()) {
            return false;

        }
        return true;
    }
}
