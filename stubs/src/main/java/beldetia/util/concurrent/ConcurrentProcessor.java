/* Stand-in for the framework's ConcurrentProcessor: runs work units on worker threads and gives their results in input order. */
package beldetia.util.concurrent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Reads inputs from a producer on the calling thread, computes them with work units on worker
 * threads and returns the results in the order of the inputs. At most twice as many inputs as
 * threads are in work at a time. An input that cannot be read ends the inputs; its error is thrown
 * once the results of the inputs before it are handed out.
 */
public class ConcurrentProcessor {

    private final int threadCount;
    private final InputProducer producer;
    private final WorkUnitFactory factory;
    private final Deque<Future<Object>> pending = new ArrayDeque<>();
    private final BlockingQueue<WorkUnit> idleUnits = new LinkedBlockingQueue<>();
    private ExecutorService executor;
    private ExecutionException readError;

    /**
     * @param threadCount number of worker threads
     * @param producer the inputs
     * @param factory creates one work unit for each thread
     */
    public ConcurrentProcessor(int threadCount, InputProducer producer, WorkUnitFactory factory) {
        this.threadCount = Math.max(1, threadCount);
        this.producer = producer;
        this.factory = factory;
    }

    /**
     * Creates the work units and starts the worker threads.
     * @throws ExecutionException if a work unit cannot be created
     */
    public void start() throws ExecutionException {
        for (int i = 0; i < threadCount; i++) {
            try {
                idleUnits.add(factory.createWorkUnit());
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }
        executor = Executors.newFixedThreadPool(threadCount, r -> {
            Thread t = new Thread(r, "ConcurrentProcessor worker");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * @return true if there is another result
     * @throws InterruptedException if the thread is interrupted
     * @throws ExecutionException if an input cannot be read
     */
    public boolean hasNext() throws InterruptedException, ExecutionException {
        fill();
        return !pending.isEmpty();
    }

    /**
     * Waits for the result of the next input.
     * @return the result of the work unit
     * @throws InterruptedException if the thread is interrupted
     * @throws ExecutionException if the work unit failed or an input cannot be read
     */
    public Object getNext() throws InterruptedException, ExecutionException {
        fill();
        Future<Object> next = pending.poll();
        if (next == null) {
            return null;
        }
        return next.get();
    }

    /**
     * Stops the worker threads.
     */
    public void cleanup() {
        if (executor != null) {
            executor.shutdownNow();
        }
        pending.clear();
    }

    private void fill() throws InterruptedException, ExecutionException {
        try {
            while (readError == null && pending.size() < 2 * threadCount && producer.hasNext()) {
                final Object input = producer.getNext();
                pending.add(executor.submit(() -> {
                    WorkUnit unit = idleUnits.take();
                    try {
                        unit.setInput(input);
                        return unit.call();
                    } finally {
                        idleUnits.add(unit);
                    }
                }));
            }
        } catch (ExecutionException e) {
            readError = e;
        }
        if (pending.isEmpty() && readError != null) {
            throw readError;
        }
    }
}
