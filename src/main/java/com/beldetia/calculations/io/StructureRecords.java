package com.beldetia.calculations.io;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.io.IOException;

public final class StructureRecords {

    /**
     * Static utility class; not instantiable.
     */
    private StructureRecords() {
    }

    /**
     * Interpret an {@link Exception} as an error appearing in {@link StructureRecord#getMolecule()} invocation, but disclose the source.
     * 
     * @param e
     * @param src
     * @return 
     */
    public static StructureRecord ofParseError(final Exception e, final String src) {
        // getMolecule throws every time it is called, wrapping the same exception.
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

    /**
     * 
     * @param mol
     * @return {@link StructureRecord} whose {@link StructureRecord#getMolecule}
     * is the provided one, and {@link StructureRecord#getSource()} is written in MRV
     */
    public static StructureRecord ofMolecule(final Molecule mol) {
        // MRV export runs once up front, so getSource is cheap and export failure is reported here
        // instead.
        final String source;
        try {
            source = MolExporter.exportToFormat(mol, "mrv");
        } catch (IOException e) {
            // Export failure is rethrown unchecked, which makes the molecule count as an invalid
            // argument.
            throw new IllegalArgumentException(e);
        }
        // The molecule is returned as given, with no copy, so changes to it show through the
        // record.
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

    /**
     * 
     * @return a wrapped function of {@link #ofSource(java.lang.String, java.lang.String) }
     */
    public static Function<String, StructureRecord> ofSourceFunction(final String opts) {
        // opts are captured once and reused for every input string.
        return new Function<String, StructureRecord>() {

            @Override
            public StructureRecord apply(String input) {
                return ofSource(input, opts);
            }
        };
    }

    /**
     * Creates a {@link StructureRecord} of a whichever {@link StructureRecord#getSource() }
     *
     * @param source source formatted as a particular text
     * @param opts options of the format if needed
     * @return represents structure source which is not yet parsed.
     * @throws NullPointerException if {@code source} is {@code null}
     * @throws IllegalArgumentException if {@code source} is empty.
     */
    public static StructureRecord ofSource(final String source, final String opts) {

        // Null and empty are rejected eagerly; all other parse errors are deferred to getMolecule.
        Preconditions.checkNotNull(source);

        if (source.isEmpty()) {
            throw new IllegalArgumentException("Structure source is empty");
        }

        return new StructureRecord() {
            // Together these cache the single parse: once either is set, no parse is attempted
            // again.
            private Exception ex = null;
            private Molecule mol = null;

            private void ensureParse() {
                // Parses on first use only; not synchronized, so concurrent first calls may each
                // parse.
                if (ex == null && mol == null) {
                    try {
                        mol = MolImporter.importMol(source, opts);
                    } catch (final Exception e) {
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
                } else if (ex != null) {
                    throw new IllegalStateException("Parse error", ex);
                } else {
                    // Reached only if importMol returned null without throwing, leaving both
                    // fields null.
                    throw new AssertionError("Internal error");
                }
            }
        };
    }
}
