/* Stand-in for the framework's WorkUnit: the work done on one input, run on a worker thread. */
package beldetia.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Takes an input and computes its result. A work unit is used for one input at a time and then
 * for the next one.
 */
public interface WorkUnit extends Callable<Object> {

    /**
     * @param input the input of the next call
     * @throws ExecutionException if the input cannot be taken
     */
    void setInput(Object input) throws ExecutionException;

    /**
     * @return the result of the input
     * @throws Exception if the work fails
     */
    @Override
    Object call() throws Exception;
}
