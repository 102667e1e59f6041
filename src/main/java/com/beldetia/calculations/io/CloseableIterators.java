package com.beldetia.calculations.io;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.function.Function;

/**
 * Utility methods - and future extensions of the {@link CloseableIterator} API
 */
@Beta
@PublicAPI
public final class CloseableIterators {

    private CloseableIterators() {}

    /**
     * Wraps the {@link Iterator} object created from the given source via the
     * given transformation such that the returned object will properly be
     * closed when closed, thus the given {@link Closeable} source will be
     * closed.
     *
     */
    public static <S extends Closeable, T>
    CloseableIterator<T> wrapTransformed(S source, Function<? super S, Iterator<T>> transformation) {
        // The transformation runs immediately; closing the result closes the source, not the
        // transformed iterator.
        return wrap(transformation.apply(source), source);
    }

    /**
     * Transform the elements of the given iterator by the given transformation.
     *
     * @deprecated should be implemented in the iterator in {@code CloseableIterator.transform()}
     */
    @Deprecated
    public static <T, U> CloseableIterator<U> transform(final CloseableIterator<T> i, final Function<T, U> transformation) {
        return new CloseableIterator<U>() {
            @Override
            public void close() {
                i.close();
            }

            @Override
            public boolean hasNext() {
                return i.hasNext();
            }

            @Override
            public U next() {
                return transformation.apply(i.next());
            }

            @Override
            public void remove() {
                i.remove();
            }

            // Keeps the chaining on this deprecated path, so each further transform also supports
            // remove().
            @Override
            public <V> CloseableIterator<V> transform(Function<U, V> transformation) {
                return CloseableIterators.transform(this, transformation);
            }
        };
    }

    /**
     * Creates a closeable iterator wrapper around the given non-closeable one.
     */
    public static <T>
    CloseableIterator<T> wrap(final Iterator<T> i) {
        // Closing this wrapper does nothing, through the inherited no-op close.
        return new CloseableIterator<T>() {
            @Override
            public boolean hasNext() {
                return i.hasNext();
            }

            @Override
            public T next() {
                return i.next();
            }
        };
    }

    /**
     * Creates a closeable iterator wrapper around the given non-closeable one
     * and the given closeable object into a single {@link Closeable} object.
     */
    public static <T>
    CloseableIterator<T> wrap(final Iterator<T> i, final Closeable c) {
        return new CloseableIterator<T>() {

            @Override
            public void close() {
                try {
                    // IOException is rethrown unchecked, matching the IllegalStateException that
                    // CloseableIterator.close declares.
                    c.close();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public boolean hasNext() {
                return i.hasNext();
            }

            @Override
            public T next() {
                return i.next();
            }

            @Override
            public void remove() {
                i.remove();
            }
        };
    }
}
