package com.beldetia.calculations.sc.io.smi.lex;

/**
 * Token of a white space aka. space or tabulation. This is usually the last
 * token in a SMILES term, when the rest of the term is an addition (additional
 * data or title).
 */
public interface WhiteSpaceSeparation extends SmiToken {

}
