/* Stand-in for the framework's InputProducer: hands out the inputs of a concurrent processing one by one. */
package beldetia.util.concurrent;

import java.util.concurrent.ExecutionException;

/**
 * The inputs of a concurrent processing, read on the thread that drives it.
 */
public interface InputProducer {

    /**
     * @return true if there is another input
     * @throws InterruptedException if the thread is interrupted
     * @throws ExecutionException if the input cannot be read
     */
    boolean hasNext() throws InterruptedException, ExecutionException;

    /**
     * @return the next input
     * @throws InterruptedException if the thread is interrupted
     * @throws ExecutionException if the input cannot be read
     */
    Object getNext() throws InterruptedException, ExecutionException;
}
