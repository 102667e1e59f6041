/*
 * Splits MOL2 text, which arrives as one segment per line, into one segment per molecule, and
 * composes output by handing the target to NewlineAppendingMergeSink. Only segments() does the
 * splitting; nextSegment refuses, because a record boundary is found by peeking at the next line
 * without consuming it. A segment ends just before the second separator line it meets, so lines
 * ahead of the first separator stay with the first molecule.
 */
package com.beldetia.calculations.io.formats;

import com.beldetia.calculations.io.CloseableStringSink;
import com.beldetia.calculations.io.Segment;
import com.beldetia.calculations.io.Segmenter;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Optional;

public class Mol2Segmenter implements Segmenter {

    /**
     * Matched against the whole line content with equals and no trimming, so a separator with
     * surrounding spaces is not a boundary.
     */
    static final String SEPARATOR = "@<TRIPOS>MOLECULE";

    @Override
    public String getCxnFormatName() {
        return "mol2";
    }

    @Override
    public String getDescription() {
        return "Tripos MOL2 format. Structures are separated by \"" + SEPARATOR +
                "\" with optional comments.";
    }

    @Override
    public Segment nextSegment(Iterator<Segment> lines) {
        throw new UnsupportedOperationException("Tripos MOL2 format can not be segmented without look ahead.");
    }

    @Override
    public Iterator<Segment> segments(final Iterator<Segment> lines) {
        /**
         * Needs look ahead because comment may precede molecule
         */
        final PeekingIterator<Segment> plines = Iterators.peekingIterator(lines);
        return new AbstractIterator<Segment>() {

            @Override
            protected Segment computeNext() {
                // Ending here at exhaustion means an empty input yields no segments at all.
                if (!plines.hasNext()) {
                    return endOfData();
                }

                long firstLineIndex = plines.peek().firstInputLineIndex;

                StringBuilder ret = new StringBuilder();
                // Counts separator lines in the current segment; the ++ only runs when a line
                // equals SEPARATOR, because || short-circuits. Example: lines A, SEP, B, SEP, C
                // give "A\nSEP\nB\n" and then "SEP\nC\n", since the second SEP stops the loop
                // without being consumed and so opens the next segment.
                int mcct = 0;
                while (plines.hasNext() &&
                        (!SEPARATOR.equals(plines.peek().content)
                            || ++mcct!=2)) {
                    ret.append(plines.next().content).append('\n');
                }

                return new Segment(firstLineIndex, ret.toString());
            }

        };
    }

    @Override
    public CloseableStringSink composer(Appendable target,
                                        Closeable fwd) {
        return new NewlineAppendingMergeSink(target, fwd);
    }

    public <T extends Closeable & Appendable> CloseableStringSink composer(T target) {
        return composer(target, target);
    }

    @Override
    public <T extends Closeable & Appendable> Optional<CloseableStringSink> optionalComposer(Optional<T> target) {
        if (target.isPresent()) {
            return Optional.of(composer(target.get(), target.get()));
        } else {
            return Optional.empty();
        }
    }
    
    @Override
    public String toString() {
        return "Tripos MOL2 file segmenter";
    }

}
