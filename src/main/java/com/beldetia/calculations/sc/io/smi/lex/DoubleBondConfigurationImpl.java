/*
 * Implements the directional bond mark with one boolean: true for '/', false for '\'. parse reads
 * one character and getFragment returns that same character. isBackslash is the negation of
 * isSlash, so exactly one of them holds. Equality and hash use only the flag.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;

public final class DoubleBondConfigurationImpl implements DoubleBondConfiguration {

    // if true: '/' , else '\'
    private final boolean slash;

    public DoubleBondConfigurationImpl(boolean slash) {
        this.slash = slash;
    }

    @Override
    public String getFragment() {
        if (isSlash()) {
            return "/";
        } else {
            // The Java literal "\\" is a single backslash character, matching what parse accepts.
            return "\\";
        }
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.doubleBondConfiguration(this);
    }

    @Override
    public boolean isSlash() {
        return slash;
    }

    @Override
    public boolean isBackslash() {
        return !slash;
    }

    public static SmiFragment parse(int index, String smiles) {
        SmiToken token;
        if (smiles.charAt(index) == '/') {
            token = new DoubleBondConfigurationImpl(true);
        } else if (smiles.charAt(index) == '\\') {
            token = new DoubleBondConfigurationImpl(false);
        } else {
            // Characters other than '/' and '\' are rejected with their position.
            throw new TokenizeException("Invalid double bond configuration.", smiles, index);
        }
        return new SmiFragmentImpl(1, token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.isSlash());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        DoubleBondConfigurationImpl other = (DoubleBondConfigurationImpl) obj;
        if (other.isSlash() != this.isSlash()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Double bond configuration slash: "
                + slash + ": '"
                + getFragment() + "'";
    }

}
