/*
 * Marker token interface that adds no members to SmiToken.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface DisconnectedComponentSeparator extends SmiToken {
}
