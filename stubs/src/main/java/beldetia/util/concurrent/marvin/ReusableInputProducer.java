/* Stand-in for the framework's ReusableInputProducer: hands out objects from a pool that are given back for reuse. */
package beldetia.util.concurrent.marvin;

import beldetia.util.concurrent.InputProducer;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An endless producer of reusable objects: it hands out the pooled objects, creates a new one
 * with {@link #createInput()} when the pool is empty, and takes objects back with
 * {@link #reuse(Object)}.
 */
public class ReusableInputProducer implements InputProducer {

    private final Deque<Object> pool = new ArrayDeque<>();

    /**
     * @param inputs the objects the pool starts with
     */
    public ReusableInputProducer(Object[] inputs) {
        for (Object o : inputs) {
            if (o != null) {
                pool.add(o);
            }
        }
    }

    /**
     * Creates an object when the pool is empty.
     * @return the new object; this base gives null
     */
    protected Object createInput() {
        return null;
    }

    /**
     * Puts an object back into the pool.
     * @param input the object, null is ignored
     */
    public synchronized void reuse(Object input) {
        if (input != null) {
            pool.add(input);
        }
    }

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public synchronized Object getNext() {
        Object next = pool.poll();
        return next != null ? next : createInput();
    }
}
