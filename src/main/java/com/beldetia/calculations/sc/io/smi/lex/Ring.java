/*
 * Token interface for a ring token, exposing its ring-closure number.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface Ring extends SmiToken {
    int getRingClosure();
}
