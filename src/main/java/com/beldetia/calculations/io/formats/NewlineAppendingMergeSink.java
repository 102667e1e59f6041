package com.beldetia.calculations.io.formats;

import com.beldetia.calculations.io.CloseableSink;
import com.beldetia.calculations.io.CloseableSinks;
import com.beldetia.calculations.io.CloseableStringSink;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes each record with trailing whitespace trimmed and newline-terminated, so stray blank
 * lines in a record do not pile up between records.
 */
class NewlineAppendingMergeSink implements CloseableStringSink {
    private final Appendable target;
    private final Optional<Closeable> fwd;

    public NewlineAppendingMergeSink(Appendable target, Closeable fwd) {
        this.target = target;
        // A null closeable is allowed and makes close do nothing.
        this.fwd = Optional.fromNullable(fwd);
    }

    @Override
    public void put(String t) throws IllegalStateException {
        try {
            // Trimming trailing whitespace also removes the record's own final newline, so exactly
            // one newline follows each record; leading lines (such as a blank title) are kept.
            target.append(t.replaceFirst("\\s+\\z", ""));
            target.append('\n');
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IllegalStateException {
        // Only fwd is closed; target is never closed unless it is the same object.
        if(fwd.isPresent()) {
            try {
            fwd.get().close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public <U> CloseableSink<U> transform(Function<U, String> transformation) {
        return CloseableSinks.transform(this, transformation);
    }
  
}
