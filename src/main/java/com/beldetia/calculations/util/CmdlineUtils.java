/*
 * Resolves command line locations into streams, line iterators, object streams and strings,
 * working only through a CmdlineContext looked up with ServiceUtil. "-" selects the context's
 * standard input or output, "-2" standard error, "/dev/null" a discarding sink, and any other
 * value a file. The autoGzip variants sniff the first two bytes and decompress gzip data. The
 * Nullable variants return Guava Optional.absent() for a null location without opening anything,
 * and otherwise delegate to their non-null counterparts.
 */
package com.beldetia.calculations.util;

import com.beldetia.apidiscovery.util.ServiceUtil;
import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.commons.io.output.NullOutputStream;

/**
 * Routines for command line use-cases
 *
 * There should not be any Options parsing related methods here.
 */
@PublicAPI
@Beta
public final class CmdlineUtils {

    /**
     * Charset name for PrintStream and IOUtils.toString; every Java platform supports UTF-8.
     */
    public static final String UTF8ENCODING = "UTF-8";

    private CmdlineUtils() {}

    /**
     * Does automatic gzip decompression on the given stream if it's a gzip
     * stream, returns it as it is otherwise.
     */
    public static InputStream autoGzip(InputStream in) throws IOException {
        // Peeking at the header needs mark/reset, so streams without it get a BufferedInputStream
        // first.
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }
        in.mark(2);
        // Bytes are combined little-endian to match GZIP_MAGIC: a stream starting 0x1f, 0x8b gives
        // 0x1f | 0x8b00 = 0x8b1f. At end of stream read() returns -1, which masks to 0xff or
        // 0xff00, so an empty stream gives 0xffff and is returned as is.
        int magic = (in.read() & 0xff) | ((in.read() << 8) & 0xff00);
        // Rewinds to the mark so the two peeked bytes stay in the stream for the decoder or the
        // caller.
        in.reset();
        if (magic == GZIPInputStream.GZIP_MAGIC) {
            return new BufferedInputStream(new GZIPInputStream(in));
        } else {
            return in;
        }
    }

    /**
     * Looks the context up anew on every call; this class caches no instance.
     */
    private static CmdlineContext getDefaultCmdlineContext() {
        return ServiceUtil.loadService(CmdlineContext.class, true);
    }

    public static PrintStream getOut() {
        return getDefaultCmdlineContext().out();
    }

    public static PrintStream getErr() {
        return getDefaultCmdlineContext().err();
    }

    public static InputStream getIn() {
        return getDefaultCmdlineContext().in();
    }

    public static boolean isFileExists(String name) {
        return getDefaultCmdlineContext().isFileExists(name);
    }

    public static InputStream openUrlStream(String spec) throws IOException {
        return getDefaultCmdlineContext().openUrlStream(spec);
    }

    public static void exit(int status)
            throws CmdlineContext.ExitWithNonZeroStatus, CmdlineContext.ExitWithZeroStatus {
        getDefaultCmdlineContext().exit(status);
    }

    /**
     *
     * @param location the filename or the "-" string, which means the
     * standard input
     *
     * @return the standard input stream associated with this context, or a
     * buffered input stream for the input file
     *
     * @throws FileNotFoundException if the specified input could not be opened
     */
    public static InputStream inputStreamFromLocation(String location) throws FileNotFoundException {
        // A null location fails fast with NullPointerException.
        Preconditions.checkNotNull(location);
        InputStream ret;
        if ("-".equals(location)) {
            // Standard input is returned unbuffered and unwrapped, so closing the result closes
            // the context's input.
            ret = getDefaultCmdlineContext().in();
        } else {
            // Files get a BufferedInputStream, which also supports the mark that autoGzip needs.
            ret = new BufferedInputStream(getDefaultCmdlineContext().openFileInput(location));
        }
        return ret;
    }

    public static InputStream inputStreamFromLocation(String location,
                                                      boolean autoGzip) throws IOException {
        InputStream ret = inputStreamFromLocation(location);
        // Gzip detection applies to files and standard input alike.
        return autoGzip
                ? autoGzip(ret)
                : ret;
    }

    /**
     * Actually returns with an ObjectInputStream.
     */
    public static ObjectInputStream objectInputStreamFromLocation(String location,
                                                                  boolean autoGzip)
                                                                          throws IOException {
        // The ObjectInputStream constructor reads the serialization header at once, so empty or
        // non-serialized input fails here with an IOException.
        return new ObjectInputStream(inputStreamFromLocation(location, autoGzip));
    }

    public static ObjectInputStream objectInputStreamFromLocation(String location)
            throws IOException {
        // Delegates with autoGzip off, so compressed input is not decoded.
        return objectInputStreamFromLocation(location, false);
    }

    public static CloseableLineIterator lineIteratorFromLocation(String location,
                                                                 boolean autoGzip)
                                                                         throws IOException {
        Preconditions.checkNotNull(location);
        InputStream inputStream = inputStreamFromLocation(location, autoGzip);
        // Decodes as UTF-8 regardless of the platform default charset.
        return new CloseableLineIterator(new InputStreamReader(inputStream, Charsets.UTF_8));
    }

    public static CloseableLineIterator lineIteratorFromLocation(String location)
            throws IOException {
        return lineIteratorFromLocation(location, false);
    }

    public static Optional<InputStream> inputStreamFromNullableLocation(String location,
                                                                        boolean autoGzip)
                                                                                throws IOException {
        if (location == null) {
            return Optional.absent();
        }
        return Optional.of(inputStreamFromLocation(location, autoGzip));
    }

    public static Optional<InputStream> inputStreamFromNullableLocation(String location)
            throws IOException {
        return inputStreamFromNullableLocation(location, false);
    }

    public static Optional<ObjectInputStream> objectInputStreamFromNullableLocation(String location)
            throws IOException {
        if (location == null) {
            return Optional.absent();
        }
        return Optional.of(objectInputStreamFromLocation(location));
    }

    /**
     * @param location the filename, "-" for standard output, "-2" for standard
     * error or "/dev/null" for a discarding stream
     * @return standard output or standard error associated with this context or
     * an output stream for the output file
     * @throws FileNotFoundException if the specified output could not be opened
     */
    public static OutputStream outputStreamFromLocation(String location) throws FileNotFoundException {
        Preconditions.checkNotNull(location);
        OutputStream stream;
        if ("-".equals(location)) {
            // CloseShieldOutputStream keeps a close of the result from closing the context's
            // shared out stream.
            stream = new CloseShieldOutputStream(getDefaultCmdlineContext().out());
        } else if ("-2".equals(location)) {
            stream = new CloseShieldOutputStream(getDefaultCmdlineContext().err());
        } else if ("/dev/null".equals(location)) {
            // Matched as a literal string on any platform; no file is opened and all writes are
            // discarded.
            stream = new NullOutputStream();
        } else {
            // Files get a BufferedOutputStream, so data reaches the file only on flush or close.
            stream = new BufferedOutputStream(getDefaultCmdlineContext().openFileOutput(location));
        }
        return stream;
    }

    public static PrintStream printStreamFromLocation(String location) throws FileNotFoundException {
        Preconditions.checkNotNull(location);
        try {
            // Autoflush is off, so callers must flush or close to push buffered output.
            return new PrintStream(outputStreamFromLocation(location), false, UTF8ENCODING);
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always available, so this branch is not expected to run.
            throw new AssertionError(ex);
        }
    }

    public static ObjectOutputStream objectOutputStreamFromLocation(String location)
            throws IOException {
        Preconditions.checkNotNull(location);
        // The ObjectOutputStream constructor writes the serialization header into the PrintStream
        // immediately.
        return new ObjectOutputStream(printStreamFromLocation(location));
    }

    public static String stringFromLocation(String location,
                                            boolean autoGzip) throws IllegalArgumentException {
        try {
            InputStream is = inputStreamFromLocation(location, autoGzip);
            try {
                // Reads the whole input into memory, decoded as UTF-8.
                return IOUtils.toString(is, UTF8ENCODING);
            } finally {
                // The stream is closed even when reading fails; with "-" this closes the context's
                // standard input.
                is.close();
            }
        } catch (IOException ex) {
            // Any IOException, including FileNotFoundException, is rethrown unchecked; a null
            // location instead raises NullPointerException from inputStreamFromLocation.
            throw new IllegalArgumentException(ex);
        }
    }

    public static String stringFromLocation(String location)
            throws IllegalArgumentException {
        return stringFromLocation(location, false);
    }

    public static Optional<PrintStream> printStreamFromNullableLocation(String location) throws FileNotFoundException {
        if (location == null) {
            return Optional.absent();
        }
        return Optional.of(printStreamFromLocation(location));
    }

    public static Optional<ObjectOutputStream> objectOutputStreamFromNullableLocation(String location)
            throws IOException {
        if (location == null) {
            return Optional.absent();
        }
        return Optional.of(objectOutputStreamFromLocation(location));
    }

    public static Optional<String> stringFromNullableLocation(String location,
                                                              boolean autoGzip) {
        if (location == null) {
            return Optional.absent();
        }
        return Optional.of(stringFromLocation(location, autoGzip));
    }

    public static Optional<String> stringFromNullableLocation(String location) {
        return stringFromNullableLocation(location, false);
    }

}
