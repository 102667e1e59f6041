package com.beldetia.calculations.stereoisomers;

import beldetia.struc.Molecule;

import java.util.Collection;

/**
 * A set of molecules, each kept once.
 */
public interface MoleculeSet {

  /**
   * Adds the molecule unless an equal one is already in the set.
   *
   * @return true if it was added
   */
  boolean add(Molecule molecule);

  /**
   * Tests for an equal molecule, by the same rule add() uses.
   */
  boolean contains(Molecule molecule);

  /**
   * Counts each distinct molecule once.
   */
  int size();

  Collection<Molecule> allMolecules();

}
