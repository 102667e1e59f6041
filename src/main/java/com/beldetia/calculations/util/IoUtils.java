package com.beldetia.calculations.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.output.CloseShieldOutputStream;

/**
 * Provides I/O resources identified by location notations. These may be:<ul>
 *      <li>files</li>
 *      <li>standard I/O resources (OS streams)</li>
 *      <li>network accessible URL resources</li>
 * </ul>
 * The {@link #autoGzip} method supports automatic decompression on an InputStream.
 */
public final class IoUtils {

    /**
     * Standard in/out filename. Standard I/O resources are a kind of Unix extension in this class, supporting
     * command line tools.
     */
    public static final String STD_IN_OUT = "-";

    /**
     * Standard error resource by name.
     */
    public static final String STD_ERR = "-2";

    /**
     * Null output stream file name.
     */
    public static final String DEV_NULL = "/dev/null";

    private static final CmdlineContext.Provider CONTEXT_PROVIDER;

    static {
        // The provider stays null if loading fails or none is registered. It is resolved once per
        // class load.
        CmdlineContext.Provider provider = null;
        try {
            provider = ServiceLoader.load(CmdlineContext.Provider.class)
                    .findFirst()
                    .orElse(null);
        } catch (Throwable e) {
            // fall back to the default context
        }
        // The fallback is a supplier of the default context, so context() never returns null from
        // this path.
        CONTEXT_PROVIDER = Objects.requireNonNullElse(provider, () -> DefaultCmdlineContext.INSTANCE);
    }

    private IoUtils() {
    }

    /**
     * Tests if the underlying stream starts with the gzip header bytes; if so, then gunzips it, else leaves the stream
     * alone. Streams not supporting {@link InputStream#markSupported() mark} are buffered first.
     *
     * @param in the input stream to be tested
     * @return original stream or gunzip-ed stream
     * @throws IOException if an I/O error occurs while reading the first 2 bytes
     */
    public static InputStream autoGzip(InputStream in) throws IOException {
        // mark/reset is needed to peek at the header without consuming it. A plain stream is
        // wrapped so the peeked bytes can be re-read.
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }
        in.mark(2);
        // The gzip magic is little-endian: the first byte is the low byte and the second the high.
        // 0x1f,0x8b gives 0x8b1f. On a stream of fewer than 2 bytes, read() returns -1, so the
        // masked value cannot match and the stream is returned unchanged.
        int magic = in.read() & 0xff | ((in.read() << 8) & 0xff00);
        // reset rewinds to before the two header bytes, so GZIPInputStream and other callers see
        // the full stream.
        in.reset();
        if (magic == GZIPInputStream.GZIP_MAGIC) {
            return new BufferedInputStream(new GZIPInputStream(in));
        } else {
            return in;
        }
    }


    static CmdlineContext context() {
        // The provider is asked on every call, so a provider may return a different context each
        // time.
        return CONTEXT_PROVIDER.get();
    }

    /**
     * Gets the standard output like an UNIX command line.
     *
     * @return a print stream not to be closed by {@link PrintStream#close()}
     */
    public static PrintStream out() {
        return context().out();
    }

    /**
     * Gets the standard error like an UNIX command line.
     *
     * @return a print stream not to be closed by {@link PrintStream#close()}
     */
    public static PrintStream err() {
        return context().err();
    }

    /**
     * Gets the standard input like an UNIX command line.
     */
    public static InputStream in() {
        return context().in();
    }

    /**
     * Checks if a file with the name specified exists.
     *
     * @param name the file name
     * @return {@code true} iff a file with the given name exists
     */
    public static boolean fileExists(String name) {
        return context().isFileExists(name);
    }

    /**
     * Opens a stream in order to retrieve the content of the object identified by the specification. The object may
     * be remote: see the java.net package API documentation for protocols.
     *
     * @param locationSpecification see {@link java.net.URL#URL(String) URL(spec)}
     * @return the opened URL input stream
     * @throws IOException on error
     * @throws UnsupportedOperationException if the current JVM context is not able to open an URL
     */
    public static InputStream openUrlStream(String locationSpecification) throws IOException {
        return context().openUrlStream(locationSpecification);
    }

    /**
     * Exits the actual command line environment.
     *
     * @param status exit code
     */
    public static void exit(int status) {
        context().exit(status);
    }

    /**
     * Opens a resource identified by the spec. The possible, known schemes send by the caller
     * are:<br>
     * <pre>
     * Location identified by a file name (any of them)
     *   ⇒ returns a buffered input stream:
     *      C:\\tmp\\in.txt
     *      in.txt
     *
     * {@link #in() standard input object}
     *   ⇒ returns the standard input:
     *      -
     * </pre>
     * Note that the autogzip feature is not included in this scope.
     *
     * @param locationSpecification one of the above
     * @return the opened resource
     * @throws FileNotFoundException if the file cannot be found or opened for reading
     */
    public static InputStream inputStream(String locationSpecification) throws FileNotFoundException {
        Objects.requireNonNull(locationSpecification);
        // Standard input is returned unbuffered and without a close shield, so closing the result
        // closes the context's input.
        return STD_IN_OUT.equals(locationSpecification)
               ? context().in()
               : new BufferedInputStream(context().openFileInput(locationSpecification));
    }

    /**
     * Opens a resource identified by the spec. The possible, known schemes send by the caller
     * are:<br>
     * <code>
     * Location identified by a file name (any of them)<br>
     * ⇒ returns a buffered input stream:<br>
     *  C:\\tmp\\in.txt<br>
     *  in.txt<br>
     * </code>
     * <code>
     * {@link #in() Standard input object.}<br>
     * ⇒ returns the standard input:<br>
     *  -<br>
     * </code>
     * If {@code autoGunzip} is {@code true} and the content is gzip-compressed, it is decompressed with
     * {@link java.util.zip.GZIPInputStream}.
     *
     * @param locationSpecification one of the strings above
     * @param autoGunzip should the input stream from the file be gunzipped if it is compressed
     * @return the opened resource
     * @throws IOException when thrown by the underlying InputStream initializer or the autoGzip method
     */
    public static InputStream inputStream(String locationSpecification, boolean autoGunzip) throws IOException {
        InputStream ret = inputStream(locationSpecification);
        // autoGzip may add a buffering layer of its own on top of the already buffered file
        // stream.
        return autoGunzip ? autoGzip(ret) : ret;
    }

    /**
     * Streams the lines at the location specified by the location specification.
     * Closing the returned stream closes the underlying input, except standard input.
     *
     * @param locationSpecification the file name location. This is the same as in {@link #inputStream(String)}.
     * @return the line stream
     * @throws IOException if the input cannot be opened
     */
    public static Stream<String> lines(String locationSpecification) throws IOException {
        return lines(locationSpecification, false);
    }

    /**
     * Streams the lines at the location specified by the location specification.
     * Closing the returned stream closes the underlying input, except standard input.
     *
     * @param locationSpecification the file name location. This is the same as in {@link #inputStream(String)}.
     * @param autoGzip should the input be uncompressed if it is gzip-compressed
     * @return the line stream
     * @throws IOException if the input cannot be opened
     */
    public static Stream<String> lines(String locationSpecification, boolean autoGzip) throws IOException {
        Objects.requireNonNull(locationSpecification);
        BufferedReader b = new BufferedReader(
                new InputStreamReader(inputStream(locationSpecification, autoGzip), StandardCharsets.UTF_8));
        // The reader is closed when the returned stream is closed, except for standard input,
        // which stays open.
        return STD_IN_OUT.equals(locationSpecification)
               ? b.lines()
               : b.lines().onClose(() -> {
                   try {
                       b.close();
                   } catch (IOException e) {
                       throw new UncheckedIOException(e);
                   }
               });
    }

    /**
     * Opens an output resource identified by the spec. The possible, known schemes send by the caller
     * are:<br>
     * <code>
     * Traditional file name (any of them)
     *    C:\\tmp\\in.txt
     *    in.txt
     *
     * Special names
     *    /dev/null  // discards the output
     *    -          // standard output
     *    -2         // standard error
     * </code>
     *
     * @param locationSpecification the name
     * @return the opened output resource
     * @throws FileNotFoundException if the file cannot be found or opened for writing
     */
    public static OutputStream outputStream(String locationSpecification) throws FileNotFoundException {
        Objects.requireNonNull(locationSpecification);
        // Special names are matched exactly before falling through to file creation, so a file
        // literally named "-" or "-2" cannot be written through this method.
        return switch(locationSpecification) {
            // The standard streams are wrapped so that closing the returned stream does not close
            // the process-wide output.
            case STD_IN_OUT -> new CloseShieldOutputStream(context().out());
            case STD_ERR -> new CloseShieldOutputStream(context().err());
            case DEV_NULL -> OutputStream.nullOutputStream();
            default -> new BufferedOutputStream(context().openFileOutput(locationSpecification));
        };
    }

    /**
     * Instantiates a {@link PrintStream} with {@link #outputStream(String)}.
     *
     * @throws FileNotFoundException if the file cannot be found or opened for writing
     */
    public static PrintStream printStream(String locationSpecification) throws FileNotFoundException {
        Objects.requireNonNull(locationSpecification);
        // Autoflush is off, so output reaches a file or console only on flush or close. UTF-8 is
        // used whatever the platform default is.
        return new PrintStream(outputStream(locationSpecification), false, StandardCharsets.UTF_8);
    }

}
