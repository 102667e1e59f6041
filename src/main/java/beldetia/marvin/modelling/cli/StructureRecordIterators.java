/*
 * Makes iterators over the local StructureRecord type. One is a single-record iterator built from
 * a source string. The other reads molecules lazily, one per step, from a MolImporter and wraps
 * each in a record. A read failure is turned into a record instead of stopping the iteration.
 */
package beldetia.marvin.modelling.cli;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.Iterator;

final class StructureRecordIterators {

    private StructureRecordIterators() {
    }

    public static Iterator<StructureRecord> ofSource(String src, String opt) {
        return Iterators.singletonIterator(StructureRecords.ofSource(src, opt));
    }

    public static Iterator<StructureRecord> ofMolImporter(MolImporter mi) {
        return new AbstractIterator<StructureRecord>() {
            @Override
            protected StructureRecord computeNext() {
                try {
                    Molecule mol = mi.read();
                    if (mol == null) {
                        return endOfData();
                    } else {
                        return StructureRecords.ofMolecule(mol);
                    }
                } catch (IOException e) {
                    return StructureRecords.ofParseError(e, "*** No source available");
                }
            }
        };
    }

}
