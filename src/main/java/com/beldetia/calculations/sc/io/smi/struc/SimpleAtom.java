package com.beldetia.calculations.sc.io.smi.struc;

import java.io.Serializable;

public interface SimpleAtom extends Serializable {
    int getAtno();

    int getImplicitHcount();

    /**
     * Integer.MIN_VALUE means the SMILES gave no charge; check with isSmilesSpecifiedCharge before
     * use.
     */
    int getSmilesSpecifiedCharge();               // UNSPECIFIED: INT_MIN

    /**
     * Integer.MIN_VALUE means no mass was written in the SMILES.
     */
    int getSmilesSpecifiedMass();                 // UNSPECIFIED: INT_MIN

    /**
     * Integer.MIN_VALUE means the SMILES gave no H count; getImplicitHcount still returns a usable
     * number.
     */
    int getSmilesSpecifiedImplicitHCount();       // UNSPECIFIED: INT_MIN

    /**
     * SMILES bracket annotation if the atom is aromatic. If the SMILES annotation did not mark it as aromatic, this
     * returns false even if the atom might get aromatic through the more complicated aromaticity-detection algorithms.
     */
    boolean isSmilesSpecifiedAromatic();

    /**
     * Atom's SMILES specified local parity around the atom, "" if unspecified
     */
    String getSmilesSpecifiedChiral();

    /**
     * Unspecified chirality is the empty string, so any other value counts as specified.
     */
    default boolean isSmilesSpecifiedChiral() {
        return !"".equals(getSmilesSpecifiedChiral());
    }

    default boolean isSmilesSpecifiedCharge() {
        return getSmilesSpecifiedCharge() != Integer.MIN_VALUE;
    }

    default boolean isSmilesSpecifiedMass() {
        return getSmilesSpecifiedMass() != Integer.MIN_VALUE;
    }

    default boolean isSmilesSpecifiedImplicitH() {
        return getSmilesSpecifiedImplicitHCount() != Integer.MIN_VALUE;
    }
}
