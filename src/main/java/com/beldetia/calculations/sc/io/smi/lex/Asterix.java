/*
 * Token interface whose implementations report an atomic number for this atom.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface Asterix extends SmiToken {
    int getAtomicNumber();
}
