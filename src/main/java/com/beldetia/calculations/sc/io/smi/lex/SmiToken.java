package com.beldetia.calculations.sc.io.smi.lex;

/**
 * A SmiToken represents parts of a SMILES text which are constructed from a 
 * group of characters or a single character.
 * 
 * Each SmiToken gives back the string representation of itself by getFragment.
 * 
 */
public interface SmiToken {   
    
    /**
     * Returns the SMILES text for this token, normalized from the token's values.
     */
    String getFragment();
    
    void accept(SmiTokenVisitor visitor);
    
    /**
     * Only atom-like tokens override this to return true.
     */
    default boolean isAtom()
    {
        return false;
    }
}
