/* Stand-in for the framework's Processors: runs a function over an input iterator on an executor, in batches with a bounded number of items in flight, and hands the results and errors to handlers in input order on the launching thread. */
package com.beldetia.overlap.concurrent;

import com.beldetia.calculations.common.SubProgressObserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;

public final class Processors {

    private Processors() {
    }

    /**
     * @param batchSize items given to one task of the executor
     * @param maxPending items read ahead of the one whose result is handled next
     * @param po gets the work the handlers return; reading stops when it is cancelled
     * @param executor runs the tasks
     */
    public static Processor processor(int batchSize, int maxPending, SubProgressObserver po, ExecutorService executor) {
        if (batchSize < 1 || maxPending < batchSize) {
            throw new IllegalArgumentException("Invalid batch size " + batchSize + " or pending limit " + maxPending);
        }
        return new Processor(batchSize, maxPending, po, executor);
    }

    /** A processor set up with its limits, observer and executor. */
    public static final class Processor {

        private final int batchSize;
        private final int maxPending;
        private final SubProgressObserver po;
        private final ExecutorService executor;

        private Processor(int batchSize, int maxPending, SubProgressObserver po, ExecutorService executor) {
            this.batchSize = batchSize;
            this.maxPending = maxPending;
            this.po = po;
            this.executor = executor;
        }

        /** The processing of each input item by the function; nothing runs before launch. */
        public <I, R> Processing<I, R> process(Iterator<I> input, Function<? super I, ? extends R> function,
                ResultHandler<? super I, ? super R> resultHandler) {
            return new Processing<>(this, input, function, resultHandler);
        }
    }

    /** One processing run. */
    public static final class Processing<I, R> {

        private final Processor p;
        private final Iterator<I> input;
        private final Function<? super I, ? extends R> function;
        private final ResultHandler<? super I, ? super R> resultHandler;
        private ErrorHandler<? super I> errorHandler = null;

        private Processing(Processor p, Iterator<I> input, Function<? super I, ? extends R> function,
                ResultHandler<? super I, ? super R> resultHandler) {
            this.p = p;
            this.input = input;
            this.function = function;
            this.resultHandler = resultHandler;
        }

        /** Without an error handler the first item that throws ends the run with its exception. */
        public Processing<I, R> withErrorHandler(ErrorHandler<? super I> errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        /**
         * Reads the input, runs the function on the executor and hands every result or error to
         * its handler in input order. Returns when the input is used up (or the observer cancelled)
         * and every item read was handled. An exception of the input or of a handler ends the run;
         * the tasks still pending are then cancelled.
         */
        public void launch() {
            Deque<Batch<I>> pending = new ArrayDeque<>();
            int pendingItems = 0;
            long next = 0;
            try {
                while (true) {
                    while (pendingItems + p.batchSize <= p.maxPending && !p.po.isCancelled() && input.hasNext()) {
                        List<I> items = new ArrayList<>(p.batchSize);
                        while (items.size() < p.batchSize && input.hasNext()) {
                            items.add(input.next());
                        }
                        pending.add(new Batch<>(next, items, p.executor.submit(() -> run(items))));
                        next += items.size();
                        pendingItems += items.size();
                    }
                    Batch<I> b = pending.poll();
                    if (b == null) {
                        return;
                    }
                    pendingItems -= b.items.size();
                    List<Object> outcomes = get(b.future);
                    for (int i = 0; i < b.items.size(); i++) {
                        handle(b.first + i, b.items.get(i), outcomes.get(i));
                    }
                }
            } finally {
                for (Batch<I> b : pending) {
                    b.future.cancel(true);
                }
            }
        }

        /** The result of each item, or a Failure holding what it threw. */
        private List<Object> run(List<I> items) {
            List<Object> ret = new ArrayList<>(items.size());
            for (I item : items) {
                try {
                    ret.add(function.apply(item));
                } catch (VirtualMachineError e) {
                    throw e;
                } catch (Throwable t) {
                    ret.add(new Failure(t));
                }
            }
            return ret;
        }

        @SuppressWarnings("unchecked")
        private void handle(long index, I item, Object outcome) {
            long work;
            if (outcome instanceof Failure) {
                Throwable t = ((Failure) outcome).t;
                if (errorHandler == null) {
                    throw rethrow(t);
                }
                work = errorHandler.error(index, item, t);
            } else {
                work = resultHandler.handle(index, item, (R) outcome);
            }
            if (work > 0) {
                p.po.worked(work);
            }
        }

        private static List<Object> get(Future<List<Object>> f) {
            try {
                return f.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException("Interrupted");
            } catch (ExecutionException e) {
                throw rethrow(e.getCause());
            }
        }

        private static RuntimeException rethrow(Throwable t) {
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new IllegalStateException(t);
        }
    }

    private static final class Batch<I> {
        final long first;
        final List<I> items;
        final Future<List<Object>> future;

        Batch(long first, List<I> items, Future<List<Object>> future) {
            this.first = first;
            this.items = items;
            this.future = future;
        }
    }

    /** What the function threw for one item. */
    private static final class Failure {
        final Throwable t;

        Failure(Throwable t) {
            this.t = t;
        }
    }
}
