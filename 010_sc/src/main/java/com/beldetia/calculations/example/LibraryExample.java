package com.beldetia.calculations.example;

import com.beldetia.calculations.sc.graph.Cycles;
import com.beldetia.calculations.sc.io.smi.lex.SmiFragment;
import com.beldetia.calculations.sc.io.smi.lex.SmiLexer;
import com.beldetia.calculations.sc.io.smi.lex.TokenizeException;
import com.beldetia.calculations.sc.io.smi.struc.SimpleStruc;
import com.beldetia.calculations.sc.io.smi.struc.SmiTokenVisitorImpl;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The library's example: calls the public entry points that no program of the project reaches.
 *
 * <p>Usage: {@code LibraryExample [SMILES]}; the SMILES defaults to naphthalene.
 */
public final class LibraryExample {

    private static final String DEFAULT_SMILES = "c1ccc2ccccc2c1";

    private LibraryExample() {
    }

    public static void main(final String[] args) {
        final String smiles = args.length > 0 ? args[0] : DEFAULT_SMILES;

        // ---- 008 elemental analysis: a formula parsed and analysed (to be added) ----

        // ---- 010 SMILES lexer and graph utilities ----
        try {
            smiles(smiles, System.out);
        } catch (TokenizeException e) {
            System.out.println("Invalid SMILES at position " + e.getPosition() + ": " + e.getMessage());
        }

        // ---- 006 linenote: a linenote line parsed (to be added) ----
    }

    /**
     * Lexes the SMILES, builds its simple structure and lists its ring systems.
     */
    static void smiles(final String smiles, final PrintStream out) {
        final List<SmiFragment> fragments = SmiLexer.tokenize(smiles);
        out.println("SMILES: " + smiles);
        out.println("Tokens: " + fragments.stream()
                .map(f -> f.getToken().getFragment())
                .collect(Collectors.joining(" ")));

        final SmiTokenVisitorImpl visitor = new SmiTokenVisitorImpl();
        fragments.forEach(f -> f.getToken().accept(visitor));
        final SimpleStruc struc = visitor.build();
        out.println("Atoms: " + struc.getAtomCount() + ", bonds: " + struc.getBondCount()
                + ", implicit H: " + Arrays.toString(struc.getImplicitHCounts()));

        final Cycles cycles = struc.getConnectivity().cycles();
        final int[][] systems = cycles.cycleSystems().cycleSystems;
        out.println("Rings: " + cycles.cycleClassifier().cycles.size() + ", ring systems: " + systems.length);
        for (int i = 0; i < systems.length; i++) {
            out.println("  ring system " + i + ": atoms " + Arrays.toString(systems[i]));
        }
    }
}
