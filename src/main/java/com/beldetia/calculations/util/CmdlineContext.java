/*
 * Declares the I/O and exit operations a command line tool needs, so callers such as CmdlineUtils
 * reach streams, files, URLs and process exit through one replaceable object;
 * DefaultCmdlineContext backs them with the system streams and the file system.
 */
package com.beldetia.calculations.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The context where a command line tool operates.
 *
 *
 */
public interface CmdlineContext {

    PrintStream out();

    PrintStream err();

    InputStream in();

    boolean isFileExists(String name);

    InputStream openUrlStream(String spec) throws IOException;
    
    InputStream openFileInput(String name) throws FileNotFoundException;

    OutputStream openFileOutput(String name) throws FileNotFoundException;
    
    SeekableFileOutput seekableFileOutput(String name) throws FileNotFoundException;

    /**
     * Both exception types are unchecked; DefaultCmdlineContext calls System.exit and so throws
     * neither.
     */
    void exit(int status)
            throws ExitWithZeroStatus, ExitWithNonZeroStatus;

    public static class ExitWithZeroStatus extends RuntimeException {
    };

    public static class ExitWithNonZeroStatus extends RuntimeException {
    };

    /**
     * Supplies the context; implementations are found through {@link java.util.ServiceLoader}.
     */
    @FunctionalInterface
    public interface Provider {
        CmdlineContext get();
    }

}
