package com.beldetia.calculations.cli;

import static com.beldetia.calculations.cli.CxcalcRun.cxcalc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * cxcalc services, configured for the tests in services.conf beside this class (named by the
 * beldetia.services.config system property in pom.xml).
 */
class CxcalcServicesTest {

    private static final String NL = System.lineSeparator();

    @Test
    void servicesRunOnTwoMolecules() throws Exception {
        // a molecule argument, a default, a term evaluated on each molecule and a given argument
        CxcalcRun run = cxcalc("CCO", "CCCCCCCC", "exp", "atleast", "-l", "50");
        // atleast gives 50.00 for ethanol (mass below the limit of 50) and octane's own 114.23.
        assertEquals("id\texp\tatleast" + NL + "1\tCCO\t50.00" + NL + "2\tCCCCCCCC\t114.23" + NL, run.out);
    }

    @Test
    void tagOfOnePluginLeavesTheServiceItsOwnTag() throws Exception {
        // -t with one plugin names formula's tag "my", and the service keeps its own tag.
        String out = cxcalc("-S", "-t", "my", "CCO", "formula", "exp").out;
        assertTrue(out.contains("> <my>" + NL + "C2H6O" + NL) && out.contains("> <exp>" + NL + "CCO" + NL), out);
    }

    @Test
    void serviceHelpShowsItsArguments() throws Exception {
        String out = cxcalc("atleast", "-h").out;
        assertTrue(out.contains("The molecule's mass, or the given limit if that is more."), out);
        assertTrue(out.contains("--limit/l \t<limit/l as Double>"), out);
    }

    @Test
    void missingArgumentIsLoggedPerMolecule() throws Exception {
        CxcalcRun run = cxcalc("CCO", "CC", "atleast");
        // Without -l each molecule gets an empty cell and its own error line.
        assertEquals("id\tatleast" + NL + "1\t" + NL + "2\t" + NL, run.out);
        assertTrue(run.err.startsWith("CCO\tatleast\tERROR\tInvalid method call."), run.err);
        assertTrue(run.err.contains("CC\tatleast\tERROR\tInvalid method call."), run.err);
    }

    @Test
    void unavailableServiceIsLoggedAsAnErrorAndStopsTheRun() throws Exception {
        CxcalcRun run = cxcalc("CCO", "CC", "missing");
        // Nothing is printed, not even the header. Only the first molecule is logged because the
        // run stops there.
        assertEquals("", run.out);
        // logged at the default level, without the description's HTML
        assertEquals("CCO\tmissing\tERROR\tUnsupported service:" + NL + "A service whose method is not there." + NL,
                run.err);
    }
}
