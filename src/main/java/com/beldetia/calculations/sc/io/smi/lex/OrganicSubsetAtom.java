/*
 * Token interface for an atom, with an aromatic flag and an atomic number.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface OrganicSubsetAtom extends SmiToken {
    boolean isInAromaticRing();
    int getAtomicNumber();    
}
