/* Stand-in for the framework's CliInvocationEnv2: what a launched command-line program gets besides its parameters: verbose output to standard error, its arguments, timed progress observers feeding the statistics object, an executor and the running time. */
package com.beldetia.overlap.cli.invocation;

import com.beldetia.calculations.common.ConsolePO;
import com.beldetia.calculations.common.ProgressObservers;
import com.beldetia.calculations.common.SubProgressObserver;
import com.beldetia.calculations.common.Timer;
import com.beldetia.calculations.common.TimerStatistics;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * @param <S> the statistics type; the statistics object exists only when statistics were asked for
 */
public final class CliInvocationEnv2<S> {

    /** Progress lines of a verbose run are printed at most this often (ms). */
    private static final long PROGRESS_DELAY_MS = 5000;

    private final List<String> args;
    private final long startTime;
    private final boolean verbose;
    private final S stat;
    private final PrintStream log;
    private ExecutorService executor = null;

    CliInvocationEnv2(String[] args, long startTime, boolean verbose, S stat, PrintStream log) {
        this.args = Collections.unmodifiableList(Arrays.asList(args.clone()));
        this.startTime = startTime;
        this.verbose = verbose;
        this.stat = stat;
        this.log = log;
    }

    /** In a verbose run prints the lines to standard error under a separator, the first as a title. */
    public void verboseSection(String... lines) {
        if (verbose) {
            log.println();
            log.println("==== " + (lines.length == 0 ? "" : lines[0]));
            for (int i = 1; i < lines.length; i++) {
                log.println(lines[i]);
            }
            log.flush();
        }
    }

    /** In a verbose run prints the lines to standard error. */
    public void verbose(String... lines) {
        if (verbose) {
            for (String line : lines) {
                log.println(line);
            }
            log.flush();
        }
    }

    /** The command line as the program got it. */
    public List<String> getOriginalCliArguments() {
        return args;
    }

    /**
     * An observer timing the task from now to done (or close). The work reported to it counts as
     * invocations; when statistics are asked for, done passes the task's statistics to the setter
     * with the statistics object. In a verbose run the progress is printed to standard error.
     */
    public SubProgressObserver progressObserver(String name,
            BiConsumer<? super S, ? super TimerStatistics> statSetter) {
        final SubProgressObserver console = verbose ? new ConsolePO(log, name, PROGRESS_DELAY_MS) : null;
        final long start = System.currentTimeMillis();
        return new SubProgressObserver() {
            private long work = 0;
            private boolean done = false;

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void switchToDeterminate(long totalWork) {
                if (console != null && totalWork > 0) {
                    console.switchToDeterminate(totalWork);
                }
            }

            @Override
            public void workUnit(String workUnit) {
            }

            @Override
            public synchronized void worked(long w) {
                work += w;
                if (console != null) {
                    console.worked(w);
                }
            }

            @Override
            public synchronized void done() {
                if (done) {
                    return;
                }
                done = true;
                if (console != null) {
                    console.done();
                }
                if (stat != null) {
                    statSetter.accept(stat, new TimerStatistics(name, start, System.currentTimeMillis(), work));
                }
            }

            @Override
            public SubProgressObserver subTask(String message, long steps) {
                return console != null ? console.subTask(message, steps) : ProgressObservers.nullProgressObserver();
            }
        };
    }

    /** A pool of one daemon thread per processor, made on first call and shut down when the program returns. */
    public synchronized ExecutorService executorService() {
        if (executor == null) {
            AtomicInteger n = new AtomicInteger();
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), r -> {
                Thread t = new Thread(r, "cli-worker-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    /** Gives the statistics object to the consumer when statistics are asked for. */
    public void whenStat(Consumer<? super S> c) {
        if (stat != null) {
            c.accept(stat);
        }
    }

    /** The time since the command line was parsed, as "12 ms", "3 s"... */
    public String getRunningTimeInHumanReadable() {
        return Timer.toHumanReadableTimeUnit(System.currentTimeMillis() - startTime);
    }

    synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
