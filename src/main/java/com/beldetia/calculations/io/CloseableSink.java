/*
 * Sink that must be closed, and whose close declares no checked exception; transform adapts it to
 * another element type through CloseableSinks.
 */
package com.beldetia.calculations.io;

import com.google.common.base.Function;

import java.io.Closeable;

public interface CloseableSink<T> extends Sink<T>, Closeable {
    @Override
    public void close() throws IllegalStateException;

    public default <U> CloseableSink<U> transform(Function<U, T> transformation) {
        return CloseableSinks.transform(this, transformation);
    }
}
