/*
 * Runs cxcalc's logs and solubility commands through CxcalcRun and checks what each writes to its
 * error and output streams. It writes the default fragment parameters as JSON to a temporary file,
 * reads them back, and builds a calculator from that file and from a missing one. It then builds
 * calculators with different Builder settings and checks the header and converted values of each
 * formatter.
 */
package com.beldetia.calculations.solubility.impl;

import static com.beldetia.calculations.cli.CxcalcRun.cxcalc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculator.CalculatorFormatter;
import beldetia.formats.MolImporter;

import com.beldetia.calculations.cli.CxcalcRun;
import com.beldetia.calculations.solubility.SolubilityResultImpl;
import com.beldetia.calculations.solubility.SolubilityUnit;
import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityParameters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cxcalc's logs command and solubility plugin, which stop at the licence check, and the command's
 * training file and formatter, which come before it.
 */
class CxcalcSolubilityCalculatorTest {

    @Test
    void logsAndSolubilityStopAtTheLicenceCheck() throws Exception {
        CxcalcRun run = cxcalc("logs", "-i", "true", "-H", "7.4", "CCO");
        // The failure is reported on the error stream as tab-separated molecule, command, ERROR
        // and message; the output still gets a header and a row holding only the id.
        assertTrue(run.err.contains("CCO\tlogs\tERROR\tNo valid license found for Solubility Plugin."), run.err);
        assertEquals(String.join(System.lineSeparator(), "id\tlogs", "1\t", ""), run.out);
        run = cxcalc("solubility", "-t", "mg/ml", "CCO");
        assertTrue(run.err.contains("CCO\tsolubility\tERROR\tNo valid license found for Solubility Plugin."), run.err);
        // With -t the value column is headed by the unit instead of the command name.
        assertEquals(String.join(System.lineSeparator(), "id\tmg/ml", "1\t", ""), run.out);
    }

    @Test
    void trainingFileIsReadBeforeTheCheck(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("solubility.json");
        // The JSON round trip must keep the 76 fragments, their SMARTS lists in order, and each
        // contribution value.
        Files.writeString(file, new FragmentBasedSolubilityParameters().writeToJson());
        FragmentBasedSolubilityParameters read = FragmentBasedSolubilityParameters.readFromJson(Files.readString(file));
        assertEquals(76, read.fragments().size());
        assertEquals(List.of("[CX4;H4]", "[CX4;H3]"), read.fragments().get(0).smarts());
        assertEquals(-1.4294, read.fragmentContributions().get(75));
        // Building with an existing training file must not throw. A path to no file is rejected
        // with IllegalArgumentException when build runs, not when the path is set.
        new CxcalcSolubilityCalculator.Builder().setTrainingFile(file.toString()).build();
        assertThrows(IllegalArgumentException.class,
                () -> new CxcalcSolubilityCalculator.Builder().setTrainingFile(dir.resolve("none").toString()).build());
    }

    @Test
    void formatterWritesPhColumnsValuesAndCategories() throws Exception {
        // Lower 2, upper 3 and step 0.5 give three columns, 2.0, 2.5 and 3.0, so both ends are
        // included and each header ends with a tab.
        assertEquals("pH=2.0\tpH=2.5\tpH=3.0\t", formatter(new CxcalcSolubilityCalculator.Builder()
                .setLower(2).setUpper(3).setStep(0.5)).getHeader("logs"));
        // With intrinsic set, the logS_0 column comes before the single pH column.
        assertEquals("logS_0\tlogS[pH=7.4]\t", formatter(new CxcalcSolubilityCalculator.Builder()
                .setIntrinsic(true).setPH(7.4)).getHeader("logs"));
        SolubilityResultImpl result = new SolubilityResultImpl(MolImporter.importMol("CCO", "smiles"), -2.371);
        // The default output rounds -2.371 to two decimals. The cases below derive from it:
        // 10^-2.371 is about 0.00426 mol/L, and times ethanol's 46.07 g/mol that is about 0.196
        // g/L, which is 0.196 mg/ml.
        assertEquals("-2.37\t", formatter(new CxcalcSolubilityCalculator.Builder()).convert(result).getResult());
        // values between -1 and 1 in scientific form
        assertEquals("4.26E-3\t", formatter(new CxcalcSolubilityCalculator.Builder().setUnit(SolubilityUnit.MOLPERL))
                .convert(result).getResult());
        // 0.196 mg/ml
        assertEquals("HIGH\t", formatter(new CxcalcSolubilityCalculator.Builder().setCategory(true))
                .convert(result).getResult());
    }

    /**
     * Each assertion gets a freshly built calculator, so only the options set on its own builder
     * affect the formatter.
     */
    private static CalculatorFormatter formatter(CxcalcSolubilityCalculator.Builder builder) {
        return builder.build().getFormatter();
    }
}
