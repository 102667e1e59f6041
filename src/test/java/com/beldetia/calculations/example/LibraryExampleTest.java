/*
 * Runs LibraryExample.main with its output captured and checks the printed formula, ring and CNS
 * MPO lines, also when the formula is invalid.
 */
package com.beldetia.calculations.example;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

class LibraryExampleTest {

    private static String run(String... args) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The finally block restores the original System.out even if main throws, so later tests
        // print normally.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            LibraryExample.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    @Test
    void printsFormulaRingsAndLinenoteChoice() {
        // The arguments are a SMILES, a formula and a rounding option; the test expects
        // one-decimal masses such as 18.0 for H2O.
        String text = run("C1CC2CCC1C2", "H2O", "round, digits: 1");
        assertTrue(text.contains("Formula: H2O, mass: 18.0, exact mass: 18.0, nominal mass: 18"), text);
        assertTrue(text.contains("Rings: 2, ring systems: 1"), text);
        assertTrue(text.contains("CNS MPO: 4.78 (CLOGP 2.44: 1.00, CLOGD 2.44: 0.78, MW 96.17: 1.00, TPSA 0.00: 0.00"), text);
    }

    @Test
    void unknownElementIsAnInvalidFormulaAndTheRestFollows() {
        String text = run("CCO", "C6H12Xx3");
        // The formula error is printed first, yet the SMILES results still follow it.
        assertTrue(text.startsWith("Invalid formula: Unknown element symbol: Xx" + System.lineSeparator() + "SMILES: CCO"), text);
        assertTrue(text.contains("CNS MPO: "), text);
    }
}
