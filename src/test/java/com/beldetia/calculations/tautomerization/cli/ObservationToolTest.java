package com.beldetia.calculations.tautomerization.cli;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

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
        // Appended as one more JSON line after the observer's record, so the log holds one access
        // of each kind.
        Files.write(log, plugin.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // main prints to System.out; the original is put back in finally so later tests never
        // write into this buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ObservationTool.main(new String[] {"-in", log.toString(), "-printOnlyPluginAccessReport"});
        } finally {
            System.setOut(stdout);
        }
        String report = out.toString("UTF-8");
        // The labels, spacing included, must match the report as printed.
        assertTrue(report.contains("Plugin acces count:     1"), report);
        assertTrue(report.contains("Non-Plugin acces count: 1"), report);
    }
}
