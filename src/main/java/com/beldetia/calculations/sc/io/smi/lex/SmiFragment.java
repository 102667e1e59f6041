/*
 * Pairs a token with the number of input characters it covers.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface SmiFragment {
    public int getLength();
    public SmiToken getToken();
}
