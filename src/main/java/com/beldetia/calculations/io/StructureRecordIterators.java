/*
 * Turns structure input into iterators of StructureRecords. It makes either a single record of
 * unparsed source text or a lazy sequence read one molecule at a time from an importer.
 */
package com.beldetia.calculations.io;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.Iterator;

public final class StructureRecordIterators {
    
    private StructureRecordIterators() { }
    
    public static Iterator<StructureRecord> ofSource(String src, String opt) {
        // An empty src throws IllegalArgumentException here. Otherwise the text is parsed only
        // when getMolecule is first called.
        return Iterators.singletonIterator(StructureRecords.ofSource(src, opt));
    }

    /**
     * Engulfs an open {@link MolImporter} and produces an iterator over its {@link StructureRecord}s.
     * Read errors are represented as parse error records.
     * 
     * @param mi
     * @return
     */
    public static Iterator<StructureRecord> ofMolImporter(final MolImporter mi) {
        return new AbstractIterator<StructureRecord>() {

            @Override
            protected StructureRecord computeNext() {
                try {
                    // Each computeNext call reads one molecule, and null from read marks the end
                    // of input.
                    Molecule mol = mi.read();
                    if (mol == null) {
                        return endOfData();
                    }
                    return StructureRecords.ofMolecule(mol);
                } catch (IOException e) {
                    // A read failure yields an error record whose getMolecule throws. Iteration
                    // does not end here, and the next call reads again.
                    return StructureRecords.ofParseError(e, "*** No source available");
                }
            }
        };
    }

}
