/*
 * Adapts plain Sinks into CloseableSinks and builds sinks that convert each value before
 * forwarding it. Every sink returned here implements transform through the static transform
 * method, so transformations stack: each layer applies its function and then calls put on the sink
 * beneath it. Close on a transformed sink passes down the chain to the sink beneath it. An
 * IOException from closing is rethrown as IllegalStateException.
 */
package com.beldetia.calculations.io;

import com.google.common.base.Function;

import java.io.Closeable;
import java.io.IOException;

/**
 * Utility methods for {@link CloseableSink}s
 */
public final class CloseableSinks {

    private CloseableSinks() {
    }
   
    public static <T> CloseableSink<T> wrap(final Sink<T> target) {
        return new CloseableSink<T>() {

            // Closing does nothing, so the wrapped Sink is left untouched.
            @Override
            public void close() throws IllegalStateException {
            }

            @Override
            public <U> CloseableSink<U> transform(Function<U, T> transformation) {
                return CloseableSinks.<U,T>transform(this, transformation);
            }

            @Override
            public void put(T t) throws IllegalStateException {
                target.put(t);
            }
        };
    }
    
    /**
     * Closing closes the given Closeable, not the target. The two are separate objects, so the
     * caller pairs them.
     */
    public static <T> CloseableSink<T> wrap(final Sink<T> target, final Closeable closeable) {
        return new CloseableSink<T>() {

            @Override
            public void close() throws IllegalStateException {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // An IOException is wrapped because close may only throw the unchecked
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public <U> CloseableSink<U> transform(Function<U, T> transformation) {
                return CloseableSinks.<U,T>transform(this, transformation);
            }

            @Override
            public void put(T t) throws IllegalStateException {
                target.put(t);
            }
        };
    }    
    
    /**
     * Transforms a {@link CloseableSink}, without changing its {@link CloseableSink#close()}
     * 
     * @param <S>
     * @param <T>
     * @param target
     * @param tr
     * @return 
     */
    public static <S,T> CloseableSink<S> transform(final CloseableSink<T> target, final Function<S, T> tr) {
        return new CloseableSink<S>(){

            @Override
            public void put(S t) throws IllegalStateException {
                // Converts each value with tr before it reaches target. For example, if a =
                // transform(target, f) and b = a.transform(g), then b.put(x) delivers f(g(x)) to
                // target.
                target.put(tr.apply(t));
            }

            @Override
            public void close() throws IllegalStateException {
                // Close is forwarded unchanged, so closing any layer closes the whole chain
                // beneath it.
                target.close();
            }

            @Override
            public <U> CloseableSink<U> transform(Function<U, S> transformation) {
                return CloseableSinks.<U,S>transform(this, transformation);
            }
        };
    }
    
}
