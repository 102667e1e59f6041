/*
 * Keeps molecules deduplicated by a text key from StereoisomerIterator.toFormat with the
 * "cxsmiles:u" format; add and contains both build the same key, so two molecules whose keys are
 * equal count as one member.
 */
package com.beldetia.calculations.stereoisomers;

import beldetia.struc.Molecule;

import java.util.Collection;
import java.util.HashMap;

/**
 * Implementation of the molecule set
 */
public class MoleculeSetImpl implements MoleculeSet {

  private static final System.Logger LOG = System.getLogger(MoleculeSetImpl.class.getName());

  private final HashMap<String, Molecule> molecules = new HashMap<>();

  @Override
  public boolean add(final Molecule molecule) {
    // The first molecule stored under a key stays; any later molecule with the same key is not
    // stored and add returns false.
    final String key = StereoisomerIterator.toFormat(molecule, "cxsmiles:u");

    if (!this.molecules.containsKey(key)) {
      if (LOG.isLoggable(System.Logger.Level.DEBUG))
        LOG.log(System.Logger.Level.DEBUG,
            "Add the molecule to set, key: " + key);
      this.molecules.put(key, molecule);
      return true;
    }
    else {
      if (LOG.isLoggable(System.Logger.Level.TRACE))
        LOG.log(System.Logger.Level.TRACE,
            "The set already contains the molecule, key: " + key);
      return false;
    }
  }

  @Override
  public boolean contains(final Molecule molecule) {
    return this.molecules.containsKey(StereoisomerIterator.toFormat(molecule, "cxsmiles:u"));
  }

  @Override
  public int size() {
    return this.molecules.size();
  }

  @Override
  public Collection<Molecule> allMolecules() {
    // HashMap.values() is a view backed by the map, so later adds show up in it, and its order is
    // not fixed.
    return this.molecules.values();
  }

}
