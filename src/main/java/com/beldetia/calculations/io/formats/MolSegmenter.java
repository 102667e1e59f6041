/*
 * Splits Molfile text, which arrives as one segment per input line, into one segment per structure
 * ending at an "M  END" line, and composes output through NewlineAppendingMergeSink.
 */
package com.beldetia.calculations.io.formats;

import com.beldetia.calculations.io.CloseableStringSink;
import com.beldetia.calculations.io.Segment;
import com.beldetia.calculations.io.Segmenter;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Optional;

public class MolSegmenter implements Segmenter {

    @Override
    public String getCxnFormatName() {
        return "mol";
    }

    @Override
    public String getDescription() {
        return "MDL Molfile format. Structures are separated by \"M  END\" delimiter.";
    }

    @Override
    public Segment nextSegment(Iterator<Segment> lines) {
        StringBuilder ret = new StringBuilder();

        // Requires at least one remaining line; next() on an empty iterator throws
        // NoSuchElementException. The first line is taken without checking, so it never ends the
        // record even if it reads "M  END".
        Segment firstLine = lines.next();
        ret.append(firstLine.content).append('\n');

        while (lines.hasNext()) {
            String l = lines.next().content;
            ret.append(l);
            ret.append('\n');
            // The comparison trims the line, so leading or trailing whitespace still matches, and
            // the terminator is kept in the record. If input ends first, the record holds every
            // remaining line.
            if ("M  END".equals(l.trim())) {
                break;
            }
        }

        return new Segment(firstLine.firstInputLineIndex, ret.toString());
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
        return "MDL Molfile segmenter";
    }

}
