package com.beldetia.calculations.io;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.util.function.Consumer;

/**
 * A data sink where data elements can be put one by one.
 * <p>
 * Sink transformations are elegant and simple by default, but if there is a transformation of exceptions that should
 * be provided, any sink transformation should implement their own {@link #put(java.lang.Object)} method.
 * <p>
 * In order to save transformations in inverse order, we should always use sink transformations first. That is, whenever
 * we have transformed iterator appended to a sink, we should accept the elements of <em>the original</em> iterator and
 * apply the sink transformation. This approach ensures that the last consumer closes the resources of the input
 * iterator and the original sink but not the internal ones throughout the chain of transformations.
 *
 * @param <T> the type of elements to store in order to access them later
 */
@PublicAPI
@Deprecated
@Beta
public interface Sink<T>
extends Consumer<T> {
    /**
     * Failures are reported as IllegalStateException rather than checked exceptions.
     */
    void put(T o)
    throws IllegalStateException;

    /**
     * Bridges to Consumer, so a sink can be passed wherever a Consumer is expected.
     */
    @Override
    public default void accept(T t) {
        put(t);
    }
}
