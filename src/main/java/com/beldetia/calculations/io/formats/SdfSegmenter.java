/*
 * Splits SD file text, which arrives as one segment per line, into one segment per record ending
 * at a "$$$$" line, and composes output through NewlineAppendingMergeSink.
 */
package com.beldetia.calculations.io.formats;

import com.beldetia.calculations.io.CloseableStringSink;
import com.beldetia.calculations.io.Segment;
import com.beldetia.calculations.io.Segmenter;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Optional;

public class SdfSegmenter implements Segmenter {

    @Override
    public String getCxnFormatName() {
        return "sdf";
    }

    @Override
    public String getDescription() {
        return "SDF format. Structures are separated by \"$$$$\" delimiter.";
    }

    @Override
    public Segment nextSegment(Iterator<Segment> lines) {
        StringBuilder ret = new StringBuilder();

        // At least one line must remain, else next() throws NoSuchElementException; this line is
        // appended without checking, so a record never ends on its own first line.
        Segment firstLine = lines.next();
        ret.append(firstLine.content).append('\n');

        // Never set to true here, so only a "$$$$" line ends a record.
        boolean inDataItem = false;
        while (lines.hasNext()) {
            String l = lines.next().content;
            ret.append(l);
            ret.append('\n');
            if (inDataItem) {
                if (l.trim().isEmpty()) {
                    inDataItem = false;
                }
            } else if ("$$$$".equals(l.trim())) {
                break;
            }

        }

        // The record is tagged with the input index of its first line.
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
        return "SDF segmenter";
    }

}
