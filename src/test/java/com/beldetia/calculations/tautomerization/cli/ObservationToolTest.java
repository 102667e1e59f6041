/*
 * Writes an observation log, one JSON record per line, and checks what ObservationTool prints for
 * it. The observer writes one record, and two more records are appended by hand: one with no
 * module and one with module m, both with a stack whose second frame is the plugin's constructor.
 * The report groups records by module, with "null" for records without one, and counts plugin and
 * non-plugin access for each group.
 */
package com.beldetia.calculations.tautomerization.cli;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObservationToolTest {

    @TempDir
    Path dir;

    @Test
    void reportsPluginAndOtherAccess() throws Exception {
        Path log = dir.resolve("observations.jsonl");
        // Observed from this test method, whose caller is not the plugin's constructor.
        new FileWritingTautomerizationObserver(log.toString()).constructor();
        // A record whose observed constructor was called from the plugin's constructor.
        String plugin = "{\"path\":\"/w\",\"stack\":["
                + "{\"className\":\"x.Tautomerization\",\"methodName\":\"<init>\"},"
                + "{\"className\":\"beldetia.marvin.calculations.TautomerizationPlugin\",\"methodName\":\"<init>\"}]}\n";
        // APPEND keeps the observer's record; each record ends with a newline so that it stays on
        // its own line.
        Files.write(log, plugin.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // The same record from a named module, beside the records without one.
        String named = plugin.replace("{\"path\":\"/w\",", "{\"path\":\"/w\",\"module\":\"m\",");
        Files.write(log, named.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        String report = run("-in", log.toString(), "-printOnlyPluginAccessReport");
        // The module-less group holds the test's own record (non-plugin) and the hand-written
        // plugin record.
        assertTrue(report.startsWith("null\n   Plugin acces count:     1\n   Non-Plugin acces count: 1\n"), report);
        assertTrue(report.contains("\nm\n   Plugin acces count:     1\n\n"), report);
        // Each module is listed once, and the group without a module prints as "null".
        assertEquals("null\nm\n", run("-in", log.toString(), "-printOnlyModules"));
    }

    /**
     * System.out is swapped to capture what main prints and is restored in finally, even when main
     * throws.
     */
    private static String run(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ObservationTool.main(args);
        } finally {
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }
}
