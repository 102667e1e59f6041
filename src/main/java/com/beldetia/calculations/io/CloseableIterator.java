package com.beldetia.calculations.io;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.io.Closeable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

@PublicAPI
@Beta
public interface CloseableIterator<T>
extends Iterator<T>,
        Closeable
{

    /**
     * Default is a no-op, so iterators with no resources need not override it.
     */
    @Override
    public default void close()
    throws IllegalStateException {
        return;
    }

    /**
     * Transforms each element of this iterator with the given transformation.
     * The returned iterator should be be closed in order to allow resource
     * release motivated by the finalization of the object lifecycle of the
     * current iterator used to transform to the elements of the new iterator.
     * The closing the returned iterator will close the current iterator.
     *
     * @param <U> the type of elements to transform to
     * @param transformation the transfrmation to use.
     */
    public default <U> CloseableIterator<U> transform(Function<T, U> transformation) {
        // Closing the returned iterator closes this one; the transformation runs lazily on each
        // next().
        final CloseableIterator<T> parent = this;
        return new CloseableIterator<U>() {

            @Override
            public void close()
            throws IllegalStateException {
                parent.close();
            }

            @Override
            public boolean hasNext() {
                return parent.hasNext();
            }

            @Override
            public U next() {
                return transformation.apply(parent.next());
            }
        };
    }

    /**
     * Forwards this iterator the the chosen number of elements. Note that a
     * negative count will not forward the iterator to any position.
     */
    public default CloseableIterator<T> forward(long maxItems) {
        // A zero or negative count consumes nothing; stops early if the source runs out, and
        // returns this same iterator.
        for (long i = 0; hasNext() && i < maxItems; ++i) {
            next();
        }
        return this;
    }

    /**
     * Limits this iterator to be limited to given number of elements. The
     * closing the returned iterator will close the current iterator.
     *
     * @param limit the limit set. Negative limit means no actual {@code next()}
     * call.
     */
    public default CloseableIterator<T> limit(final long limit) {
        // Delegates with no limit-reached handler.
        return limit(limit, null);
    }

    /**
     * Limits this iterator to be limited to given number of elements. When the
     * limit reached the given {@code afterLimitReachedOrNull} consumer - if
     * any - will get notified exactly once and should shut down any necessary
     * resources. The closing the returned iterator will close the current
     * iterator. The calling {@code next()} on an exhausted iterator will cause
     * exceptions!
     *
     * @param limit the limit set. Negative limit means no actual {@code next()}
     * call.
     *
     * @param afterLimitReachedOrNull limit reached handler, invoked exactly
     * once, may be {@code null}.
     */
    public default CloseableIterator<T> limit(
        final long limit,
        final Consumer<Long> afterLimitReachedOrNull
    ) {
        final CloseableIterator<T> parent = this;
        return new CloseableIterator<T>() {
            // Counts only elements already returned, so hasNext() never consumes from the parent
            // beyond the limit.
            long returnedCount = 0;
            boolean afterLimitReachedInvoked = false;

            @Override
            public void close()
            throws IllegalStateException {
                parent.close();
            }

            @Override
            public boolean hasNext() {
                // Reaching the limit reports end of iteration without asking the parent; the
                // handler fires at most once, on the first such check, and receives the limit.
                if (returnedCount >= limit) {
                    if (!afterLimitReachedInvoked && afterLimitReachedOrNull != null) {
                        afterLimitReachedInvoked = true;
                        afterLimitReachedOrNull.accept(limit);
                    }
                    return false;
                }
                return parent.hasNext();
            }

            /**
             * Note that calls to {@code next()} on an exhausted iterator
             * result an exception.
             */
            @Override
            public T next() {
                // Throws even when the parent still has elements, keeping the limit strict.
                if (returnedCount >= limit) {
                    throw new NoSuchElementException("Limit " + limit + " reached");
                }
                T next = parent.next();
                returnedCount++;
                return next;
            }
        };
    }

    /**
     * Process the elements of the combined iterator as a whole. The returned
     * iterator should be be closed in order to allow resource release
     * motivated by the finalization of the object lifecycle of the current
     * iterator used to transform to the elements of the new iterator.
     */
    public default <U> CloseableIterator<U> transformIterator(
        Function<Iterator<T>, Iterator<U>> processor
    ) {
        final CloseableIterator<T> parent = this;
        // The processor is applied at once, not lazily, and receives this iterator itself; closing
        // still goes to the parent.
        final Iterator<U> processed = processor.apply(this);
        return new CloseableIterator<U>() {

            @Override
            public void close()
            throws IllegalStateException {
                parent.close();
            }

            @Override
            public boolean hasNext() {
                return processed.hasNext();
            }

            @Override
            public U next() {
                return processed.next();
            }
        };
    }

    /**
     * Process the elements of this iterator as a iterator with arbitrary
     * number of elements. The returned iterator should be closed in order to
     * allow resource release motivated by the finalization of the object
     * lifecycle of the current iterator used to transform to the elements of
     * the new iterator.
     *
     * @param constructNext a function that is able to consume one or more items from
     * this iterator in order to return an item in the newly constructed
     * iterator.
     */
    public default <U> CloseableIterator<U> transformMultipleElements(
        Function<Iterator<T>, U> constructNext
    ) {
        // Each next() lets constructNext consume one or more parent elements; hasNext() only
        // reflects whether the parent has any left.
        final CloseableIterator<T> parent = this;
        return new CloseableIterator<U>() {

            @Override
            public void close()
            throws IllegalStateException {
                parent.close();
            }

            @Override
            public boolean hasNext() {
                return parent.hasNext();
            }

            @Override
            public U next() {
                // If constructNext needs more elements than remain, the parent's own exhaustion
                // behavior applies.
                return constructNext.apply(parent);
            }
        };
    }
}
