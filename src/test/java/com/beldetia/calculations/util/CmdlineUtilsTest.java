/*
 * Tests how CmdlineUtils resolves locations. For "-" it reads lines from System.in and prints to
 * System.out; a gzipped file is decompressed and read line by line; a missing file fails with
 * FileNotFoundException.
 */
package com.beldetia.calculations.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CmdlineUtilsTest {

    /**
     * Reads the iterator to its end and closes it only after the last line.
     */
    private static List<String> lines(CloseableLineIterator it) {
        List<String> ret = new ArrayList<>();
        while (it.hasNext()) {
            ret.add(it.next());
        }
        it.close();
        return ret;
    }

    @Test
    void dashIsStandardInputAndOutput() throws Exception {
        // The process-wide streams are saved so the finally block can put them back; otherwise
        // later tests would keep the replaced streams.
        InputStream in = System.in;
        PrintStream out = System.out;
        try {
            System.setIn(new ByteArrayInputStream("a\nb\n".getBytes(StandardCharsets.UTF_8)));
            // "a\nb\n" yields two lines without their breaks and no empty third line.
            assertEquals(List.of("a", "b"), lines(CmdlineUtils.lineIteratorFromLocation("-", true)));
            java.io.ByteArrayOutputStream captured = new java.io.ByteArrayOutputStream();
            // System.out is replaced before printStreamFromLocation is called, so "-" resolves
            // while the capture is in place.
            System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
            PrintStream ps = CmdlineUtils.printStreamFromLocation("-");
            ps.println("written");
            // Flushing before reading the capture makes sure the printed line has reached it.
            ps.flush();
            assertEquals("written" + System.lineSeparator(), captured.toString(StandardCharsets.UTF_8));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
    }

    @Test
    void gzippedFileReadAsText(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("in.txt.gz");
        // The writer is closed before reading, which finishes the gzip stream.
        try (OutputStreamWriter w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(f.toFile())), StandardCharsets.UTF_8)) {
            w.write("CCO\nc1ccccc1\n");
        }
        assertEquals(List.of("CCO", "c1ccccc1"), lines(CmdlineUtils.lineIteratorFromLocation(f.toString(), true)));
        assertThrows(FileNotFoundException.class, () -> CmdlineUtils.lineIteratorFromLocation(dir.resolve("missing").toString(), true));
    }
}
