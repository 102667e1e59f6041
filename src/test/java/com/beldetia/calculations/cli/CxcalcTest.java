package com.beldetia.calculations.cli;

import static com.beldetia.calculations.cli.CxcalcRun.cxcalcWithInput;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cxcalc through its main, with standard input, output and error captured.
 */
class CxcalcTest {

    @Test
    void helpListsCommandsByGroup() throws Exception {
        String out = cxcalcWithInput("", "-h").out;
        assertTrue(out.contains("Available calculations:"), out);
        // plugins from calc.properties under their group; the ">Other" group comes last, unmarked
        int elemanal = out.indexOf("Elemental Analysis");
        // "mass" has to appear after the group heading.
        assertTrue(elemanal > 0 && out.indexOf("mass", elemanal) > elemanal, out);
        // The leading newline matches the heading, not the word inside other text.
        int other = out.indexOf("\nOther");
        assertTrue(other > out.indexOf("Protonation") && other > out.indexOf("Isomers"), out);
        // every calculator command is listed as well
        for (String command : CalculatorRunner.getAllCommands().keySet()) {
            assertTrue(out.contains(command), command);
        }
    }

    @Test
    void commandHelpShowsItsOptions() throws Exception {
        String out = cxcalcWithInput("", "formula", "-h").out;
        assertTrue(out.contains("Calculator plugin: formula."), out);
        assertTrue(out.contains("-d, --digits <count>"), out);
        assertTrue(out.contains("Example:"), out);
        // help asked of two commands of the same kind: both are shown, and nothing is calculated
        out = cxcalcWithInput("", "formula", "-h", "CCO", "mass", "-h").out;
        assertTrue(out.contains("Calculator plugin: formula.") && out.contains("Calculator plugin: mass."), out);
        assertTrue(!out.contains("C2H6O"), out);
        for (String command : CalculatorRunner.getAllCommands().keySet()) {
            out = cxcalcWithInput("", command, "-h").out;
            assertTrue(out.contains("Calculator command: " + command + "."), out);
            // Each parameter has to be listed as "-short, --long".
            for (CalculatorRunner.CalculatorParameter p : CalculatorRunner.getAllParameter(
                    CalculatorRunner.getAllCommands().get(command), command)) {
                assertTrue(out.contains("-" + p.getShortname() + ", --" + p.getName()), out);
            }
        }
    }

    @Test
    void unknownCommandAndOptionAreReported() throws Exception {
        CxcalcRun run = cxcalcWithInput("", "nosuchcalculation", "CCO");
        assertTrue(run.err.contains("Calculation name is not found."), run.err);
        assertEquals("", run.out);
        run = cxcalcWithInput("", "formula", "-x", "CCO");
        assertTrue(run.err.contains("Unknown option or missing value: -x"), run.err);
    }

    @Test
    void structuresFromFileInlineTextAndStandardInput(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("mols.smi");
        Files.writeString(file, "CCO\nc1ccccc1\n");
        // a file, then an inline structure: one row each, numbered in reading order
        String out = cxcalcWithInput("", "formula", file.toString(), "CC(=O)O").out;
        // Numbering runs on across the file and the inline structure.
        assertEquals(String.join(System.lineSeparator(), "id\tFormula", "1\tC2H6O", "2\tC6H6", "3\tC2H4O2", ""),
                out);
        // nothing given: standard input; -N ih leaves out the ID column and the header
        out = cxcalcWithInput("CN\n", "-N", "ih", "formula").out;
        assertEquals("CH5N" + System.lineSeparator(), out);
    }

    @Test
    void concurrentRunKeepsTheInputOrder(@TempDir Path dir) throws Exception {
        StringBuilder smiles = new StringBuilder();
        // 40 alkanes, C1 to C40, give the worker threads enough rows to finish out of order, and
        // the output still has to equal the -s run.
        for (int i = 1; i <= 40; i++) {
            smiles.append("C".repeat(i)).append('\n');
        }
        Path file = dir.resolve("alkanes.smi");
        Files.writeString(file, smiles);
        // plugins alone run on worker threads; -s runs them one molecule after the other
        String concurrent = cxcalcWithInput("", "formula", "mass", file.toString()).out;
        assertEquals(cxcalcWithInput("", "-s", "formula", "mass", file.toString()).out, concurrent);
        assertTrue(concurrent.contains(System.lineSeparator() + "40\tC40H82\t"), concurrent);
    }

    @Test
    void unreadableRecordStopsTheRunAfterTheRowsBeforeIt(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("bad.smi");
        // The third record "C(" has an unclosed branch, so CCCC is never reached.
        Files.writeString(file, "CCO\nO\nC(\nCCCC\n");
        // the concurrent run hands out the rows read before the bad record, as -s does
        String out = cxcalcWithInput("", "formula", file.toString()).out;
        assertEquals(String.join(System.lineSeparator(), "id\tFormula", "1\tC2H6O", "2\tH2O", ""), out);
        assertEquals(out, cxcalcWithInput("", "-s", "formula", file.toString()).out);
    }

    @Test
    void logPTypeIsLogPTrueWithItsError() throws Exception {
        // the type of the help's examples: the same value and standard error as logPTrue
        String out = cxcalcWithInput("", "logp", "-t", "logP,logPTrue", "-e", "true", "CCO").out;
        // The backreference \1 makes the logP value-and-error pair equal the logPTrue pair.
        assertTrue(out.matches("id\tlogP\terror\tlogPTrue\terror\\R1\t(\\S+\t\\S+)\t\\1\\R"), out);
    }

    @Test
    void basicPKaColumnsLineUpWithTheHeader() throws Exception {
        // no acidic column: the first basic column follows the ID without an empty one
        assertEquals(String.join(System.lineSeparator(), "id\tbpKa1\tbpKa2\tatoms", "1\t10\t\t3", ""),
                cxcalcWithInput("", "pka", "-t", "basic", "CCN").out);
    }

    @Test
    void structureOutputKeepsTheInputOrder() throws Exception {
        // The trailing separator matches the newline after the last structure written.
        String smiles = IntStream.rangeClosed(1, 40).mapToObj("C"::repeat)
                .collect(Collectors.joining(System.lineSeparator(), "", System.lineSeparator()));
        // each molecule enumerates to itself; the concurrent run writes the structures in input order
        assertEquals(smiles, cxcalcWithInput(smiles, "enumerations", "-f", "smiles").out);
    }

    @Test
    void sdfTagOfStructureResultsHoldsSmiles() throws Exception {
        String out = cxcalcWithInput("", "-S", "tautomers", "Oc1ccccn1").out;
        String tag = "> <TAUTOMERS>" + System.lineSeparator() + "Oc1ccccn1;O=C1CC=CC=N1;O=C1C=CCC=N1;O=c1cccc[nH]1";
        assertTrue(out.contains(tag + System.lineSeparator()), out);
    }

    @Test
    void calculatorCommandStopsAtTheLicenceCheck() throws Exception {
        // The test is skipped where the command is not registered.
        assumeTrue(CalculatorRunner.getAllCommands().containsKey("stereoanalysis"));
        CxcalcRun run = cxcalcWithInput("", "stereoanalysis", "C[C@H](N)O");
        // the refusal is logged with the molecule and the cell stays empty
        assertTrue(run.err.contains("stereoanalysis\tERROR\tNo valid license found"), run.err);
        // The row is still written, with an empty cell.
        assertEquals(String.join(System.lineSeparator(), "id\tstereoanalysis", "1\t", ""), run.out);
    }
}
