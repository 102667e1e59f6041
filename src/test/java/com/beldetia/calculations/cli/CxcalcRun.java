/*
 * Runs Cxcalc.main in the same process, with System.in replaced by the given text and System.out
 * and System.err redirected into UTF-8 byte buffers. The three streams are process-wide, so two
 * runs at once would write into each other's buffers.
 */
package com.beldetia.calculations.cli;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * One run of cxcalc's main with empty (or given) standard input; standard output and error captured.
 */
public final class CxcalcRun {

    public final String out;
    public final String err;

    private CxcalcRun(String out, String err) {
        this.out = out;
        this.err = err;
    }

    /**
     * Standard input is empty, so a run given no structures reads nothing.
     */
    public static CxcalcRun cxcalc(String... args) throws Exception {
        return cxcalcWithInput("", args);
    }

    /** A run reading the given standard input. */
    public static CxcalcRun cxcalcWithInput(String stdin, String... args) throws Exception {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        InputStream oldIn = System.in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        try {
            // Autoflush is on, so everything printed is already in the buffer when it is decoded
            // below.
            System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
            System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
            Cxcalc.main(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
            System.setIn(oldIn);
        }
        // Decoded with UTF-8 to match the PrintStreams above.
        return new CxcalcRun(out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
    }
}
