package com.beldetia.calculations.io;

import beldetia.struc.Molecule;

/**
 * Structure record represents a cheminformatical structure that
 * is stored in a stream, while abstracts the underlying representation
 * from access source.
 */
public interface StructureRecord {

    /**
     * The serialized text of the record; for records made from a molecule this is its MRV export.
     */
    public String getSource();
    
    /**
     * Parsing may be lenient and it may fail on {@link StructureRecord#getMolecule()}
     * access, but it throws {@link IllegalStateException} in that case.
     * 
     * @return
     * @throws IllegalStateException if the parsing was unsuccessful
     */
    public Molecule getMolecule() throws IllegalStateException;
    
}
