/*
 * Runs cxcalc's main on ethanol and on a molecule with a pseudo atom, then checks the calculation
 * log. It checks the log written to a file, both as tab-separated SMILES lines and in the default
 * SDF form. It checks that the file is left empty when the level is off, and that running times go
 * to standard error unless a time limit keeps them out.
 */
package com.beldetia.calculations.cli;

import static com.beldetia.calculations.cli.CxcalcRun.cxcalc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cxcalc's calculation log: --log, --log-level and --log-options.
 */
class CxcalcLoggingTest {

    private static final String NOT_DEFINED = "Calculation result is not defined for molecules with pseudo atoms.";

    @Test
    void logFileHoldsAnErrorLineForTheBadMolecule(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("calc.log");
        CxcalcRun run = cxcalc("--log", log.toString(), "--log-options", "format=smiles", "CCO", "*CC", "mass");
        assertEquals("", run.err);
        // Ethanol succeeds and leaves no entry. The columns are molecule, calculation, level and
        // message.
        assertEquals(List.of("*CC\tmass\tERROR\t" + NOT_DEFINED), Files.readAllLines(log));
        // the default file format is SDF: the molecule with the entry in its tags
        cxcalc("--log", log.toString(), "CCO", "*CC", "mass");
        String sdf = Files.readString(log);
        assertTrue(sdf.contains("> <LEVEL>\nERROR") && sdf.contains("> <MESSAGE>\n" + NOT_DEFINED), sdf);
        assertTrue(sdf.contains("> <PARAMETERS>\n--log " + log + " CCO *CC mass"), sdf);
        // The earlier runs filled this same file, so a size of zero shows that each run rewrites
        // the file.
        cxcalc("--log", log.toString(), "--log-level", "off", "CCO", "*CC", "mass");
        assertEquals(0, Files.size(log));
    }

    @Test
    void runningTimesLoggedFromTheTimeLimit() throws Exception {
        String err = cxcalc("--log-options", "time,format=smiles", "CCO", "*CC", "mass").err;
        // With no time limit, every molecule's time is logged as a WARNING ahead of the error. The
        // pattern allows exactly these two lines.
        assertTrue(err.matches("CCO\tmass\tWARNING\ttime: \\d+ ms\\R\\*CC\tmass\tERROR\t.*\\R"), err);
        // Ethanol finishes well inside the limit, so its time is not logged.
        err = cxcalc("--log-options", "time,timelimit=100000,format=smiles", "CCO", "*CC", "mass").err;
        assertEquals("*CC\tmass\tERROR\t" + NOT_DEFINED + System.lineSeparator(), err);
    }
}
