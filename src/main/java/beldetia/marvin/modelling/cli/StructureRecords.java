/*
 * Builds StructureRecord values in three ways. A parse-error record always throws from
 * getMolecule. A molecule record exports its molecule to MRV text once and uses that as its
 * source. A source-string record does no parsing until getMolecule is first called.
 * ofSourceFunction wraps ofSource as a Guava Function with fixed options.
 */
package beldetia.marvin.modelling.cli;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.io.IOException;

final class StructureRecords {

    private StructureRecords() {
    }

    public static StructureRecord ofParseError(Exception e, String src) {
        return new StructureRecord() {
            @Override
            public String getSource() {
                return src;
            }

            @Override
            public Molecule getMolecule() {
                throw new IllegalStateException("Parse error", e);
            }
        };
    }

    public static StructureRecord ofMolecule(Molecule mol) {
        String source;
        try {
            // The export runs when the record is built, so a failure appears here as
            // IllegalArgumentException rather than in getSource.
            source = MolExporter.exportToFormat(mol, "mrv");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return new StructureRecord() {
            @Override
            public String getSource() {
                return source;
            }

            @Override
            public Molecule getMolecule() {
                return mol;
            }
        };
    }

    public static Function<String, StructureRecord> ofSourceFunction(String opts) {
        return new Function<String, StructureRecord>() {
            @Override
            public StructureRecord apply(final String input) {
                return StructureRecords.ofSource(input, opts);
            }
        };
    }

    /**
     * A null source fails checkNotNull and an empty one throws IllegalArgumentException; no
     * parsing happens at construction.
     */
    public static StructureRecord ofSource(String source, String opts) {
        Preconditions.checkNotNull(source);
        if (source.isEmpty()) {
            throw new IllegalArgumentException("Structure source is empty");
        }
        return new StructureRecord() {

            // Together these cache the outcome of the parse attempt.
            private Exception ex = null;
            private Molecule mol = null;

            private void ensureParse() {
                // After a success mol is set, and after a failure ex is set, so later calls reuse
                // that outcome. Two getMolecule calls on a bad source both wrap the same
                // exception. If importMol returns null without throwing, both fields stay null and
                // getMolecule reaches the AssertionError branch.
                if (ex == null && mol == null) {
                    try {
                        mol = MolImporter.importMol(source, opts);
                    } catch (Exception e) {
                        ex = e;
                    }
                }
            }

            @Override
            public String getSource() {
                return source;
            }


            @Override
            public Molecule getMolecule() {
                ensureParse();
                if (mol != null) {
                    return mol;
                } else {
                    if (ex != null) {
                        throw new IllegalStateException("Parse error", ex);
                    } else {
                        throw new AssertionError("Internal error");
                    }
                }
            }
        };
    }
}
