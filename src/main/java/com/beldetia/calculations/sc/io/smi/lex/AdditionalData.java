/*
 * Token interface exposing additional data as a string.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface AdditionalData extends SmiToken {
    String getAdditionalData();
}
