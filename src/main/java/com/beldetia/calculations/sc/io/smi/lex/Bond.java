/*
 * Token interface for a bond, exposing its order as a SmiBondOrder.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface Bond extends SmiToken{
    SmiBondOrder getOrder();
}
