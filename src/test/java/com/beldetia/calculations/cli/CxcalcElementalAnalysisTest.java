package com.beldetia.calculations.cli;

import static com.beldetia.calculations.cli.CxcalcRun.cxcalcWithInput;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cxcalc's elemental analysis commands (ElementalAnalyserPlugin) through its main, with standard
 * input, output and error captured. elemanal.sdf holds ethanol, dichloromethane, a record that
 * cannot be read and sodium acetate, each with an "ID" tag.
 */
class CxcalcElementalAnalysisTest {

    /**
     * cxcalc ends its lines with the platform separator, so the expected text does too.
     */
    private static final String NL = System.lineSeparator();

    /**
     * The resource is turned into a file path because cxcalc takes structure files by name.
     */
    private static String sdf() throws Exception {
        return Path.of(CxcalcElementalAnalysisTest.class.getResource("elemanal.sdf").toURI()).toString();
    }

    /**
     * Every line ends with NL, the last one included, as cxcalc prints them.
     */
    private static String rows(String... lines) {
        return String.join(NL, lines) + NL;
    }

    @Test
    void masses() throws Exception {
        // the mass to the precision of chlorine's atomic weight; the exact and nominal masses of 12C1H2(35Cl)2
        assertEquals(rows("id\tMolecular weight\tExact molecular weight\tNominal mass", "1\t84.93\t83.953355428\t84"),
                cxcalcWithInput("", "mass", "exactmass", "nominalmass", "ClCCl").out);
        // -s true: the largest fragment only (hexane without the water); -p: decimal places
        assertEquals(rows("id\tMolecular weight", "1\t86.18"), cxcalcWithInput("", "mass", "-s", "true", "-p", "2", "CCCCCC.O").out);
    }

    @Test
    void formulas() throws Exception {
        // Only the last row is checked. 2 D2O, Na+ and acetate give C2H7NaO4 with D counted as H,
        // and C2H3D4NaO4 with D kept apart.
        String out = cxcalcWithInput("", "formula", "isotopeformula", "dotdisconnectedformula", "dotdisconnectedisotopeformula",
                "groupeddotdisconnectedformula", "[2H]O[2H].[2H]O[2H].[Na+].CC(=O)[O-]").out;
        assertTrue(out.endsWith(NL + "1\tC2H7NaO4\tC2H3D4NaO4\tH2O.H2O.Na.C2H3O2\tD2O.D2O.Na.C2H3O2\t2H2O.Na.C2H3O2" + NL),
                out);
        assertEquals(rows("id\tFormula", "1\t[2H]2O"), cxcalcWithInput("", "isotopeformula", "-D", "false", "[2H]O[2H]").out);
        // -f: the pseudo atom's alias read as a formula
        assertEquals(rows("id\tFormula", "1\tC8H10"), cxcalcWithInput("", "formula", "-f", "CC* |$;;C6H5_p$|").out);
        // an alias with an unknown element or a non-numeric group multiplier is left out
        CxcalcRun run = cxcalcWithInput("", "formula", "-f", "true", "c1ccccc1* |$;;;;;;Ph$|", "C* |$;(CH2)nOH$|");
        assertEquals(rows("id\tFormula", "1\tC6H5", "2\tCH3"), run.out);
        // The left-out alias raises no message.
        assertEquals("", run.err);
    }

    @Test
    void compositions() throws Exception {
        // Both columns share the header "Composition". -p 3 reaches composition only. For CH3OD
        // (33.05) carbon is 12.011 / 33.05 = 36.34%.
        assertEquals(rows("id\tComposition\tComposition",
                "1\tC 36.344%, H 15.245%, O 48.411%\tC 36.34%, H 9.15%, D 6.09%, O 48.41%"),
                cxcalcWithInput("", "composition", "-p", "3", "isotopecomposition", "[2H]OC").out);
        // elements with no atom (hydrogen here) are left out
        assertEquals(rows("id\tComposition", "1\tC 27.29%, O 72.71%"), cxcalcWithInput("", "composition", "O=C=O").out);
        assertEquals(rows("id\tComposition", "1\tC 33.30%, D 22.34%, O 44.36%"),
                cxcalcWithInput("", "isotopecomposition", "[2H]OC([2H])([2H])[2H]").out);
    }

    @Test
    void massSpectrumAndAtomCount() throws Exception {
        // (35Cl)2 : 35Cl37Cl : (37Cl)2 = 1 : 0.64 : 0.10, with the 13C peaks between
        assertEquals(rows("id\tMass spectrum [m/z: relative abundance]\tAtom count (Cl)",
                "1\t84: 1.00   85: 0.01   86: 0.64   87: 0.01   88: 0.10\t2"),
                cxcalcWithInput("", "massspectrum", "atomcount", "-z", "17", "ClCCl").out);
        // -m 2 counts hydrogens of mass 2 only: the one D, not the three H.
        assertEquals(rows("id\tAtom count (H) (m=2)", "1\t1"),
                cxcalcWithInput("", "elemanal", "-t", "atomcount", "-z", "1", "-m", "2", "[2H]OC").out);
    }

    @Test
    void tableWithIdsHeaderAndTags() throws Exception {
        // -g goes on past the unreadable third record, so there are three rows, and -i ID takes
        // each row's ID from the tag.
        assertEquals(rows("ID\tFormula", "mol-ethanol\tC2H6O", "mol-dcm\tCH2Cl2", "mol-naoac\tC2H3NaO2"),
                cxcalcWithInput("", "-g", "-i", "ID", "formula", sdf()).out);
        // -i with a format: the ID is the molecule written in it; -N h: no header
        assertEquals(rows("CCO\tC2H6O"), cxcalcWithInput("CCO\n", "-i", "smiles", "-N", "h", "formula").out);
        // -N i leaves out the ID column but keeps the header.
        assertEquals(rows("Formula", "CH2Cl2"), cxcalcWithInput("", "-N", "i", "formula", "ClCCl").out);
    }

    @Test
    void sdfOutputHoldsTheResultsAsTags() throws Exception {
        String out = cxcalcWithInput("", "-S", "-g", "-t", "my", "formula", "mass", sdf()).out;
        assertTrue(out.contains("> <ID>" + NL + "mol-dcm" + NL), out);
        // -t my prefixes both plugins' tag names.
        assertTrue(out.contains("> <myFORMULA>" + NL + "CH2Cl2" + NL) && out.contains("> <myMASS>" + NL + "84.93" + NL), out);
        // Three records end with $$$$, because the unreadable one is not written.
        assertEquals(3, out.split("\\$\\$\\$\\$").length - 1, out);
        // one plugin: -t names its tag; elemanal writes its types one a line
        out = cxcalcWithInput("", "-S", "-t", "EA", "elemanal", "-t", "formula,nominalmass", "CCO").out;
        assertTrue(out.contains("> <EA>" + NL + "C2H6O" + NL + "46" + NL), out);
    }

    @Test
    void mrvOutputHoldsTheResultsAsProperties() throws Exception {
        String out = cxcalcWithInput("", "-M", "formula", "CCO").out;
        assertTrue(out.startsWith("<?xml") && out.contains("<cml>"), out);
        assertTrue(out.contains("<property dictRef=\"formula\" title=\"formula\"><scalar>C2H6O</scalar></property>"), out);
    }

    @Test
    void outputFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("out.txt");
        // With -o, standard output stays empty.
        assertEquals("", cxcalcWithInput("", "-o", file.toString(), "composition", "CCO").out);
        assertEquals(rows("id\tComposition", "1\tC 52.14%, H 13.13%, O 34.73%"), Files.readString(file));
    }

    @Test
    void badRecordIsSkippedWithGAndRowsKeepTheirOrder() throws Exception {
        // Rows are numbered by input position, so record 3 leaves a gap and the inline structure
        // is number 5.
        CxcalcRun run = cxcalcWithInput("", "-g", "-v", "massspectrum", sdf(), "CC* |$;;Ph_p$|");
        assertTrue(run.err.contains("Error reading molecule: 3"), run.err);
        // -v: the pseudo atom refusal listed under the warnings, its cell empty
        assertTrue(run.err.contains("Calculation warnings:" + NL + NL + "5\tmassspectrum: Calculation result is not defined"
                + " for molecules with pseudo atoms."), run.err);
        assertEquals(rows("id\tMass spectrum [m/z: relative abundance]", "1\t46: 1.00   47: 0.02",
                "2\t84: 1.00   85: 0.01   86: 0.64   87: 0.01   88: 0.10", "4\t82: 1.00   83: 0.02", "5\t"), run.out);
        // single-test mode gives the same rows
        assertEquals(run.out, cxcalcWithInput("", "-s", "-g", "massspectrum", sdf(), "CC* |$;;Ph_p$|").out);
        // without -g the run stops at the bad record
        assertTrue(!cxcalcWithInput("", "-s", "formula", sdf()).out.contains("C2H3NaO2"));
    }

    @Test
    void unknownTypeAndBadPrecisionAreReported() throws Exception {
        CxcalcRun run = cxcalcWithInput("", "elemanal", "-t", "mass,bogus", "CCO");
        assertTrue(run.err.contains("Invalid result type: bogus."), run.err);
        // One invalid type stops the whole command, the valid mass included.
        assertEquals("", run.out);
        run = cxcalcWithInput("", "mass", "-p", "x", "CCO");
        // The number parser's own message is passed through.
        assertTrue(run.err.contains("For input string: \"x\""), run.err);
    }
}
