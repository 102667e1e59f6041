/*
 * Runs cxtrain's main for pKa and logP training with user.home pointed at a fresh temporary
 * folder. Trainings saved under .beldetia therefore land there and are dropped after each test.
 * Each test reads the saved training file or lists the IDs. The cxtrain helper returns standard
 * output and stores standard error in err, including when main throws, so assertions made after
 * assertThrows still see the error text.
 */
package com.beldetia.calculations.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cxtrain through its main, with a temporary home folder (the trainings are saved under
 * ~/.beldetia) and standard output and error captured.
 */
class CxtrainTest {

    /**
     * JUnit makes a new folder for each test, so the listing tests see only the training made in
     * that test.
     */
    @TempDir
    Path home;

    private String oldHome;
    private String err;

    @BeforeEach
    void setHome() {
        // Saved here and put back in restoreHome, so that later tests in the same JVM get the real
        // home again.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    /** Runs cxtrain, keeps its standard error in {@link #err} and returns its standard output. */
    private String cxtrain(String... args) throws Exception {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(errBytes, true, StandardCharsets.UTF_8));
            Cxtrain.main(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
            // Set in finally so that a run ending in an exception still leaves its error output
            // for the test.
            err = errBytes.toString(StandardCharsets.UTF_8);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Turns a classpath resource beside this class into a file path, going through toURI so
     * escaped characters in the location are decoded. This relies on the resource being a plain
     * file rather than an entry inside a jar.
     */
    private static String resource(String name) throws Exception {
        return Paths.get(CxtrainTest.class.getResource(name).toURI()).toString();
    }

    @Test
    void pKaTrainingIsSavedAndListed() throws Exception {
        Path validation = home.resolve("validation.txt");
        String out = cxtrain("pka", "-i", "mypka", "-V", validation.toString(), resource("pka-training.sdf"));
        // glycine's two values pair with its acid (4.2) and amine (10.0) sites; ethanol has none
        assertTrue(out.contains("pKa training mypka: 4 sites of 3 molecules (of 4) in 3 groups"), out);
        // Molecules are counted from 1. The fourth has no PKA tag, which matches the "of 4" total
        // above.
        assertTrue(err.contains("Skipped molecule 4: no PKA tag."), err);
        String saved = Files.readString(home.resolve(".beldetia/pka-trainings/mypka"));
        // acetic 4.76 and glycine 2.34 against the carboxylic acid's 4.20
        assertTrue(saved.contains("acidic\t4.20\t-0.65\t2"), saved);
        // Only glycine's amine pairs with the 10.0 site, hence the count of 1.
        assertTrue(saved.contains("basic\t10.00\t-0.40\t1"), saved);
        // -V writes the validation report to the given path.
        assertTrue(Files.readString(validation).contains("# RMSE predicted"));
        // Listing prints one saved ID per line. This home holds only mypka, so the trimmed output
        // is just that ID.
        assertEquals("mypka", cxtrain("pka", "-l").trim());
    }

    @Test
    void logPTrainingWithTagIsListed() throws Exception {
        String out = cxtrain("logp", "-t", "LOGP", "-i", "mylogp", resource("logp-training.sdf"));
        // -t names the SD tag read as each molecule's measured value.
        assertTrue(out.contains("logP training mylogp: 4 molecules"), out);
        String saved = Files.readString(home.resolve(".beldetia/logp-trainings/mylogp"));
        assertTrue(saved.contains("molecules\t4"), saved);
        assertTrue(saved.contains("correction\t"), saved);
        // --list is the long form of the -l used in the pKa test.
        assertEquals("mylogp", cxtrain("logp", "--list").trim());
    }

    @Test
    void logPTrainingTakesThePH() throws Exception {
        // The pH given with -H is saved with two decimals, as 7.40.
        String out = cxtrain("logp", "-t", "LOGP", "-i", "phlogp", "-H", "7.4", resource("logp-training.sdf"));
        // err is appended to the failure message to show why training stopped.
        assertTrue(out.contains("logP training phlogp: 4 molecules"), out + err);
        assertTrue(Files.readString(home.resolve(".beldetia/logp-trainings/phlogp")).contains("pH\t7.40"));
    }

    @Test
    void invalidLogPValueStopsTraining() throws Exception {
        // no molecule has the tag: without -g the first one ends the run and nothing is saved
        assertThrows(IllegalArgumentException.class,
                () -> cxtrain("logp", "-t", "LOGS", "-i", "bad", resource("logp-training.sdf")));
        // This is the first molecule, counted from 1.
        assertTrue(err.contains("Invalid property at molecule 1"), err);
        assertFalse(Files.exists(home.resolve(".beldetia/logp-trainings/bad")));
    }

    @Test
    void missingTrainingIdIsReported() throws Exception {
        // Without -i nothing is written to standard output.
        assertEquals("", cxtrain("pka", resource("pka-training.sdf")));
        assertTrue(err.contains("Training ID is missing."), err);
        // Not even the .beldetia folder exists, so the check for an ID comes before anything is
        // written.
        assertFalse(Files.exists(home.resolve(".beldetia")));
    }
}
