/* Stand-in for the framework's ErrorHandler: takes an input item whose processing threw, in input order. */
package com.beldetia.overlap.concurrent;

/**
 * Handles an item whose processing threw. Called on the launching thread, in input order.
 *
 * @param <I> input item type
 */
@FunctionalInterface
public interface ErrorHandler<I> {

    /**
     * @param index 0-based index of the item in the input
     * @param item the item
     * @param t what processing it threw
     * @return the work done, reported to the progress observer when positive
     */
    long error(long index, I item, Throwable t);
}
