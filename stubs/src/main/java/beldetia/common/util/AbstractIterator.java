/* Stand-in for the framework's AbstractIterator: an iterator whose elements come one at a time from computeNext(), which calls endOfData() when there are no more. */
package beldetia.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractIterator<T> implements Iterator<T> {

    private boolean computed;
    private boolean ended;
    private T nextElement;

    /**
     * Returns the next element, or the result of endOfData() when there is none.
     */
    protected abstract T computeNext();

    /**
     * Marks the end of the iteration; computeNext returns its result.
     */
    protected final T endOfData() {
        ended = true;
        return null;
    }

    @Override
    public final boolean hasNext() {
        if (!computed && !ended) {
            nextElement = computeNext();
            computed = !ended;
        }
        return computed;
    }

    @Override
    public final T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        computed = false;
        T ret = nextElement;
        nextElement = null;
        return ret;
    }
}
