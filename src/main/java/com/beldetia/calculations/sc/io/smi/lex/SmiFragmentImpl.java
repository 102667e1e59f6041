package com.beldetia.calculations.sc.io.smi.lex;

public final class SmiFragmentImpl implements SmiFragment {
    private final int fragmentLength;
    private final SmiToken token;

    /**
     * Length is the number of characters the tokenizer advances past for this token.
     */
    public SmiFragmentImpl(final int length, final SmiToken token) {
        this.fragmentLength = length;
        this.token = token;
    }

    /**
     * The fragment is the text the token was read from, so the tokenizer advances by its length.
     */
    public static SmiFragment getSmiFragment(final String frag, final SmiToken token) {
        return new SmiFragmentImpl(frag.length(), token);
    }

    @Override
    public int getLength() {
        return fragmentLength;
    }

    @Override
    public SmiToken getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Fragment length: " + fragmentLength + ", token: " + token.toString();
    }    
}
