/* Stand-in for the framework's ResultHandler: takes the result of one input item, in input order. */
package com.beldetia.overlap.concurrent;

/**
 * Handles the result of one processed item. Called on the launching thread, in input order.
 *
 * @param <I> input item type
 * @param <R> result type
 */
@FunctionalInterface
public interface ResultHandler<I, R> {

    /**
     * @param index 0-based index of the item in the input
     * @param input the item
     * @param result the result computed for it
     * @return the work done, reported to the progress observer when positive
     */
    long handle(long index, I input, R result);
}
