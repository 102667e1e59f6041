package com.beldetia.calculations.solubility.fragments;

import beldetia.struc.Molecule;

/**
 * Something with an integer id and a query molecule to match.
 */
public interface Query {
	int id();
	Molecule query();
}
