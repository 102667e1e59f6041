package com.beldetia.calculations.io;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Function;

/**
 * Represents the cheminformatics format the segments of which should be
 * separately calculated and put into a BeldeTia Compressed Molecular File
 * (CXN).
 */
public interface Segmenter {
    public String getCxnFormatName();

    public String getDescription();

    /**
     * A lazy segmenter of an iterator that yields the segments of the input
     * iterator. The result iterator yields no exception (there is no checked
     * IOException thrown by it) such that detected errors should be wrapped
     * into an unchecked {@link IllegalArgumentException} exception.
     */
    public default Iterator<Segment> segments(final Iterator<Segment> lines) {
        // Lazy: each next() asks nextSegment to consume as many input lines as one segment needs;
        // hasNext() only checks that input lines remain.
        return new Iterator<Segment>() {

            @Override
            public boolean hasNext() {
                return lines.hasNext();
            }

            @Override
            public Segment next() {
                return nextSegment(lines);
            }
        };
    }

    /**
     * An iterator that yields the segment as strings.
     */
    public default Iterator<String> plainStringSegments(Iterator<String> lines) {
        // Line numbers are attached first and then grouped, so segment positions count from zero.
        final Iterator<Segment> i1 = Segment.lineCountingIterator(lines);
        final Iterator<Segment> i2 = segments(i1);
        return new Iterator<String>() {

            @Override
            public boolean hasNext() {
                return i2.hasNext();
            }

            @Override
            public String next() {
                return i2.next().content;
            }
        };
    }

    /**
     * Provides the next data segment to the current iterator.
     *
     */
    Segment nextSegment(Iterator<Segment> lines)
    throws UnsupportedOperationException;

    /**
     * Provides the {@link #segments(java.util.Iterator) segments} method in
     * as function wrapped into an object.
     */
    public default Function<Iterator<Segment>,Iterator<Segment>> segmentsFunction() {
        return i -> segments(i);
    }

    public CloseableStringSink composer(
        Appendable output,
        Closeable fileIdentifier
    );

    public <T extends Appendable & Closeable> CloseableStringSink composer(T output);

    public <T extends Appendable & Closeable> Optional<CloseableStringSink> optionalComposer(
            Optional<T> output);
}
