package com.beldetia.calculations.solubility.fragments;

import beldetia.struc.Molecule;

/**
 * A query molecule to match and the index of its central atom, the one a hit types.
 */
public interface Query {
	Molecule queryMol();
	int centralAtomIndex();
}
