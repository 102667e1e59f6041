/*
 * Backs every CmdlineContext operation with the JVM's System streams, java.io file streams,
 * java.net.URL and System.exit. It keeps no state of its own; seekableFileOutput returns a view
 * that shares one FileOutputStream between the stream and the position calls.
 */
package com.beldetia.calculations.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

/**
 * Standard implementation of {@link CmdlineContext} that uses static system
 * streams.
 *
 */
public final class DefaultCmdlineContext implements CmdlineContext {

    public static final DefaultCmdlineContext INSTANCE = new DefaultCmdlineContext();

    public DefaultCmdlineContext() {
    }

    @Override
    public PrintStream out() {
        return System.out;
    }

    @Override
    public PrintStream err() {
        return System.err;
    }

    @Override
    public InputStream in() {
        return System.in;
    }

    @Override
    public InputStream openFileInput(String name) throws FileNotFoundException {
        return new FileInputStream(name);
    }
    
    @Override
    public OutputStream openFileOutput(String name) throws FileNotFoundException {
        return new FileOutputStream(name);
    }

    @Override
    public SeekableFileOutput seekableFileOutput(String name) throws FileNotFoundException {
        // Opening with FileOutputStream creates the file or truncates an existing one.
        final FileOutputStream fos = new FileOutputStream(name);
        return new SeekableFileOutput() {

            @Override
            public OutputStream getOutputStream() {
                return fos;
            }

            @Override
            public long position() throws IOException {
                // Read through the stream's FileChannel, so it reflects bytes written via
                // getOutputStream.
                return fos.getChannel().position();
            }

            @Override
            public void position(long position) throws IOException {
                // Moves the channel, so the next write through getOutputStream lands at this
                // offset.
                fos.getChannel().position(position);
            }
        };
    }

    @Override
    public void exit(int status)
            throws ExitWithZeroStatus, ExitWithNonZeroStatus {
        // System.exit does not return, so neither declared exception is thrown here.
        System.exit(status);
    }

    @Override
    public boolean isFileExists(String name) {
        // File.exists is also true for directories.
        return (new File(name)).exists();
    }

    @Override
    public InputStream openUrlStream(String spec) throws IOException {
        // A malformed spec fails with MalformedURLException, which is an IOException.
        return (new URL(spec)).openStream();
    }
    
}
