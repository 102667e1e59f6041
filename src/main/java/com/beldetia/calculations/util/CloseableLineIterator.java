package com.beldetia.calculations.util;

import com.beldetia.calculations.io.CloseableIterator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.LineIterator;

/**
 * Closeable {@link LineIterator} implementation. Restricted to {@link Reader}
 * based input.
 *
 */
public final class CloseableLineIterator extends LineIterator implements CloseableIterator<String> {

    /**
     * Lines are read lazily from the reader, which is closed when close is called.
     */
    public CloseableLineIterator(Reader reader) throws IllegalArgumentException {
        super(reader);
    }

    /**
     * Creates a {@link CloseableLineIterator} consuming the given reader until
     * EOF or close operation.
     *
     * @param reader must not be null
     *
     * @return a line iterator that reads from the given reader
     *
     * @throws IllegalArgumentException if creating the {@link LineIterator}
     * fails
     */
    public static CloseableLineIterator of(Reader reader)
            throws IllegalArgumentException {
        return new CloseableLineIterator(reader);
    }

    /**
     * Creates a {@link CloseableLineIterator} with specified encoding
     * consuming the stream until EOF or close operation.
     *
     * @param is    input stream to wrap in a reader, must not be null
     * @param charsetName  character set to use to decode bytes
     *
     * @return a line iterator that reads from the given input stream
     *
     * @throws IllegalArgumentException if the encoding is not supported or
     * creating the {@link LineIterator} fails
     */
    public static CloseableLineIterator of(InputStream is, String charsetName)
            throws IllegalArgumentException {
        try {
            Reader reader = new InputStreamReader(is, charsetName);
            // The reader is created before the iterator, so an unsupported charset fails before
            // anything is read.
            return new CloseableLineIterator(reader);
        } catch (UnsupportedEncodingException ex) {
            // The checked encoding error is rethrown unchecked to match the declared contract.
            throw new IllegalArgumentException(ex);
        }
    }

    @Override
    public void close() {
        // Overridden so close appears on the CloseableIterator type; it closes the wrapped reader.
        super.close();
    }
    
}
