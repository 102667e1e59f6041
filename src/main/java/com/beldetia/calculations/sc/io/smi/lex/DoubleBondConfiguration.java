/*
 * Token that tells a slash bond mark apart from a backslash bond mark.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface DoubleBondConfiguration extends SmiToken {

    boolean isSlash();

    boolean isBackslash();
}
