/*
 * Treats each input line as one structure: segments pass through unchanged, and output is composed
 * through NewlineAppendingMergeSink.
 */
package com.beldetia.calculations.io.formats;

import com.beldetia.calculations.io.CloseableStringSink;
import com.beldetia.calculations.io.Segment;
import com.beldetia.calculations.io.Segmenter;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Optional;

public class SmilesSegmenter implements Segmenter {

    public SmilesSegmenter() {}

    @Override
    public String getCxnFormatName() {
        return "smiles";
    }

    @Override
    public String getDescription() {
        return "SMILES / single line based formats. Each input line is considered an individual structure.";
    }

    @Override
    public Segment nextSegment(Iterator<Segment> lines) {
        // Returns the line segment itself, keeping its input index and content; an exhausted
        // iterator throws NoSuchElementException.
        return lines.next();
    }

    @Override
    public Iterator<Segment> segments(Iterator<Segment> lines) {
        // Returns the given iterator itself rather than a wrapper, so advancing the result
        // advances the caller's line iterator.
        return lines;
    }

    @Override
    public CloseableStringSink composer(Appendable target, Closeable fwd) {
        return new NewlineAppendingMergeSink(target, fwd);
    }

    /**
     * The target serves as both the appendable and the closeable passed to the two-argument
     * composer.
     */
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
        return "SMILES segmenter";
    }

}
