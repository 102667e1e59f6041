/* Stand-in for the framework's ConcurrentProcessors: creates a ConcurrentProcessor of a given kind. */
package beldetia.util.concurrent.processors;

import beldetia.util.concurrent.ConcurrentProcessor;
import beldetia.util.concurrent.InputProducer;
import beldetia.util.concurrent.WorkUnitFactory;

/**
 * Factory of concurrent processors.
 */
public final class ConcurrentProcessors {

    private ConcurrentProcessors() {
    }

    /**
     * @param type 1: one worker thread for each processor; any other: one worker thread
     * @param producer the inputs
     * @param factory creates the work units
     * @return the processor, not started yet
     */
    public static ConcurrentProcessor create(int type, InputProducer producer, WorkUnitFactory factory) {
        int threads = type == 1 ? Runtime.getRuntime().availableProcessors() : 1;
        return new ConcurrentProcessor(threads, producer, factory);
    }
}
