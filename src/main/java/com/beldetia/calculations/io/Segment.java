package com.beldetia.calculations.io;

import java.util.Iterator;

/**
 * Represents a segment of the molecular stream. It is the basic unit of transformations like {@code
 * Map}, {@code Parallelisation}, but it is necessary for filtering, sorting etc. with respect to some molecule or
 * reaction attributes like {@code sdf} fields.
 */
public final class Segment {
    /**
     * Zero-based index of the segment's first line in the input.
     */
    public final long firstInputLineIndex;
    public final String content;

    public Segment(long firstInputLineIndex, String content) {
        this.firstInputLineIndex = firstInputLineIndex;
        this.content = content;
    }

    /**
     * Utility method to transform a plain line based iterator into a {@link Segment} based iterator with line
     * numbering starting from zero.
     */
    public static Iterator<Segment> lineCountingIterator(final Iterator<String> lines) {
        // Numbers each line in turn from zero, so a segment's index equals its position in the
        // source.
        return new Iterator<Segment>() {

            long nextLine = 0;

            @Override
            public boolean hasNext() {
                return lines.hasNext();
            }

            @Override
            public Segment next() {
                // Post-increment: the first segment gets 0, and the counter advances only when a
                // line is actually taken.
                return new Segment(nextLine++, lines.next());
            }
        };
    }
}
