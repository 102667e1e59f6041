package com.beldetia.calculations.example;

import beldetia.calculations.cnsmpo.CnsMpo;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;

import com.beldetia.apidiscovery.ParameterSetMode;
import com.beldetia.apidiscovery.annotations.Description;
import com.beldetia.apidiscovery.annotations.Parameter;
import com.beldetia.apidiscovery.annotations.Parametrized;
import com.beldetia.apidiscovery.linenote.Linenote;
import com.beldetia.apidiscovery.linenote.Linenotes;
import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.ElementalAnalysisImpl;
import com.beldetia.calculations.elemanal.FormulaConverters;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;
import com.beldetia.calculations.sc.graph.Cycles;
import com.beldetia.calculations.sc.io.smi.lex.SmiFragment;
import com.beldetia.calculations.sc.io.smi.lex.SmiLexer;
import com.beldetia.calculations.sc.io.smi.lex.TokenizeException;
import com.beldetia.calculations.sc.io.smi.struc.SimpleStruc;
import com.beldetia.calculations.sc.io.smi.struc.SimpleStrucs;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The library's example: calls the public entry points that no program of the project reaches.
 *
 * <p>Usage: {@code LibraryExample [SMILES [formula [linenote]]]}; the SMILES defaults to naphthalene,
 * the formula to glucose, the linenote, which says how the masses are printed, to {@code round, digits: 3}.
 */
public final class LibraryExample {

    private static final String DEFAULT_SMILES = "c1ccc2ccccc2c1";

    /**
     * The digits the masses are rounded to.
     */
    @Parametrized(parameterSetMode = ParameterSetMode.FIELD)
    public static final class Rounding {
        /**
         * Digits is limited to 0 through 10, so a rounded choice can never produce the -1 that
         * round() takes to mean all digits.
         */
        @Parameter(order = 1, minLong = 0, maxLong = 10)
        @Description(shortName = "digits", name = "Digits", description = "decimal digits")
        public int digits = 2;
    }

    /**
     * How masses are printed: rounded to some digits, or exact.
     */
    static final Linenote<Integer> MASS_FORMAT = Linenotes.<Integer>builder()
            .addDtoChoice("round", "rounded to some digits", Rounding::new, r -> r.digits)
            .addSimpleChoice("exact", "all digits", () -> -1)
            .build();

    private LibraryExample() {
    }

    /**
     * Each section catches its own errors, so a bad formula or SMILES does not stop the later
     * sections. Only an invalid linenote ends the run early.
     */
    public static void main(final String[] args) {
        final String smiles = args.length > 0 ? args[0] : DEFAULT_SMILES;
        final String formula = args.length > 1 ? args[1] : "C6H12O6";
        // ---- linenote: a linenote line parsed ----
        final int digits;
        try {
            // The "exact" choice yields -1, which round() treats as no rounding.
            digits = MASS_FORMAT.parse(args.length > 2 ? args[2] : "round, digits: 3");
        } catch (IllegalArgumentException e) {
            System.out.println("Invalid linenote (" + e.getMessage() + "), choices: " + MASS_FORMAT.getChoiceLabels());
            return;
        }

        // ---- elemental analysis: a formula parsed and analysed ----
        try {
            // The formula's syntax errors arrive as the unchecked InvalidFormulaException and are
            // reported here.
            formula(formula, digits, System.out);
        } catch (InvalidFormulaException e) {
            System.out.println("Invalid formula: " + e.getMessage());
        }

        // ---- SMILES lexer and graph utilities ----
        try {
            smiles(smiles, System.out);
        } catch (TokenizeException e) {
            System.out.println("Invalid SMILES at position " + e.getPosition() + ": " + e.getMessage());
        }

        // ---- CNS MPO: the SMILES scored ----
        try {
            cnsMpo(smiles, System.out);
        } catch (MolFormatException | IllegalArgumentException e) {
            System.out.println("No CNS MPO score: " + e.getMessage());
        }
    }

    /**
     * Parses the formula and prints its masses and composition, with the given digits (-1: all).
     */
    static void formula(final String formula, final int digits, final PrintStream out) {
        final PeriodicTable table = new PeriodicTable();
        final MolecularFormula parsed = MolecularFormulaParser.parse(formula);
        // Atoms are converted to elements of the same table the analysis is built with, so both
        // use one table.
        final ElementalAnalysis ea = new ElementalAnalysisImpl(table,
                parsed.toMultiset().transform(FormulaConverters.formulaAtomToElement(table)), parsed);
        // The nominal mass is printed as is, without the digits setting.
        out.println("Formula: " + ea.formula() + ", mass: " + round(ea.mass(), digits)
                + ", exact mass: " + round(ea.exactMass(), digits) + ", nominal mass: " + ea.nominalMass());
        out.println("Composition (%): " + ea.composition().entrySet().stream()
                .map(e -> e.getKey() + " " + round(e.getValue(), digits))
                .collect(Collectors.joining(", ")));
    }

    /**
     * Prints the CNS MPO score of the SMILES and each property's value and score, on one line.
     */
    static void cnsMpo(final String smiles, final PrintStream out) throws MolFormatException {
        final CnsMpo mpo = CnsMpo.calculate(MolImporter.importMol(smiles, "smiles"));
        // Locale.ROOT keeps a decimal point whatever the default locale is. A score of 4.5 prints
        // as "4.50".
        out.println(String.format(Locale.ROOT, "CNS MPO: %.2f (", mpo.score()) + mpo.properties().entrySet().stream()
                .map(e -> String.format(Locale.ROOT, "%s %.2f: %.2f", e.getKey(), e.getValue().value(),
                        e.getValue().score()))
                .collect(Collectors.joining(", ")) + ")");
    }

    private static String round(final BigDecimal value, final int digits) {
        // HALF_UP to 3 digits turns 180.15588 into 180.156. toPlainString prints without exponent
        // notation, so a small value such as 1E-7 still comes out as digits.
        return (digits < 0 ? value : value.setScale(digits, RoundingMode.HALF_UP)).toPlainString();
    }

    /**
     * Lexes the SMILES, builds its simple structure and lists its ring systems.
     */
    static void smiles(final String smiles, final PrintStream out) {
        // Tokenizing first makes an invalid SMILES fail here with TokenizeException, whose
        // position main reports, before the structure is built.
        final List<SmiFragment> fragments = SmiLexer.tokenize(smiles);
        out.println("SMILES: " + smiles);
        out.println("Tokens: " + fragments.stream()
                .map(f -> f.getToken().getFragment())
                .collect(Collectors.joining(" ")));

        final SimpleStruc struc = SimpleStrucs.ofSmilesString(smiles);
        out.println("Atoms: " + struc.getAtomCount() + ", bonds: " + struc.getBondCount()
                + ", implicit H: " + Arrays.toString(struc.getImplicitHCounts()));

        final Cycles cycles = struc.getConnectivity().cycles();
        // Each row holds the atom indices of one ring system.
        final int[][] systems = cycles.cycleSystems().cycleSystems;
        out.println("Rings: " + cycles.cycleClassifier().cycles.size() + ", ring systems: " + systems.length);
        for (int i = 0; i < systems.length; i++) {
            out.println("  ring system " + i + ": atoms " + Arrays.toString(systems[i]));
        }
    }
}
