package com.beldetia.calculations.common;

import java.io.PrintStream;
import java.util.function.Consumer;

/**
 * Progress observer that prints intermediate status messages
 * to a console - by default to the standard output stream.
 *
 */
public class PrintProgressObserver implements ProgressObserver {
    
    private final Consumer<String> console;

    private final Stopwatch stopwatch;
    
    private final AutoThrottle throttle;

    private final long targetDelayInMs;
    
    /**
     * Minus one means no total yet; toString adds the share-of-total part only once a positive
     * total is set.
     */
    private long totalWork = -1;
    
    /**
     * Guards close so the final line is printed and the stopwatch stopped only once;
     * Stopwatch.stop would throw on a second call.
     */
    private boolean done = false;

    
    /**
     * Creates a new print progess observer, writing its data
     * to the standard output stream. See
     * {@link #PrintProgressObserver(PrintStream, String)}
     * for more details.
     *
     * @param name
     *        The name of the calculation task to observe
     *
     * @see #PrintProgressObserver(PrintStream, String)
     */
    public PrintProgressObserver(String name) {
        // The 100 ms default enables throttling, so worked does not print on every call.
        this(System.out, name, 100);
    }
    
    /**
     * Creates a new print progess observer. See
     * {@link #PrintProgressObserver(PrintStream, String, long)}
     * for more details.
     * 
     * @param ps
     *        The {@code PrintStream} to output data, {@code null}
     *          value not allowed
     * @param name
     *        The name of the calculation task to observe
     *
     * @see #PrintProgressObserver(PrintStream, String, long)
     */
    public PrintProgressObserver(PrintStream ps, String name) {
        this(ps, name, 100);
    }
    
    /**
     * Creates a new print progess observer. See
     * {@link #PrintProgressObserver(Consumer, String, long)}
     * for details.
     * 
     * @param console
     *        The {@code PrintStream} to output data to
     * @param name
     *        The name of this task
     * @param targetDelayInMs
     *        The target delay in milliseconds to display
     *          status updates. A positive value will 
     *          enable throttling of the status reports as
     *          follows: even if the {@code worked} method is
     *          called much more often this object will try
     *          to display approximately in the specified 
     *          frequency. Set to a non-positive value to
     *          disable the throttling: each call to
     *          {@code worked} will display the status.
     *
     * @see #PrintProgressObserver(Consumer, String, long)
     */
    public PrintProgressObserver(PrintStream console, String name, long targetDelayInMs) {
        this(console::println, name, targetDelayInMs);
    }
    
    /**
     * Creates a new print progess observer.
     * 
     * @param console
     *        The {@code Consumer<String>} to print observed
     *          changes. Like {@link PrintStream#println(String) PrintStream.println(String)}
     *          i.e. each invocation of {@code accept} sends
     *          a separate line to the consumer, {@code null}
     *          value not allowed
     * @param name
     *        The name of this task
     * @param targetDelayInMs
     *        The target delay in milliseconds to display
     *          status updates. A positive value will 
     *          enable throttling of the status reports as
     *          follows: even if the {@code worked} method is
     *          called much more often this object will try
     *          to display approximately in the specified 
     *          frequency. Set to a non-positive value to
     *          disable the throttling: each call to
     *          {@code worked} will display the status.
     */
    public PrintProgressObserver(Consumer<String> console, String name, long targetDelayInMs) {
        AutoThrottle thrl;
        // A non-positive delay prints on every worked call, because TimingThrottle rejects such
        // delays.
        if (targetDelayInMs <= 0) {
            thrl = AutoThrottles.alwaysThrottle();
        } else {
            // Passing true makes the first worked call print at once and start the timing.
            thrl = new TimingThrottle(targetDelayInMs, true);
        }
        
        this.throttle = thrl;
        this.targetDelayInMs = targetDelayInMs;
        stopwatch = new Stopwatch(name);
        this.console = console;
    }
    
    /**
     * Returns the stopwatch under this progress observer. 
     * 
     * @return The {@code Stopwatch} object of the observer
     */
    public Stopwatch stopwatch() {
        return stopwatch;
    }

    
    @Override
    public void switchToDeterminate(long totalWork) {
        if (totalWork < 1) {
            throw new IllegalArgumentException("Invalid total work " + totalWork);
        }
        // The total can be set only once; a second call throws even with the same value.
        if (this.totalWork > 0) {
            throw new IllegalStateException("Total work already set to " 
                + this.totalWork + ", can not set to " + totalWork);
        }
        
        this.totalWork = totalWork;
    }
    
    @Override
    public void worked(long work) {
        // Checked here so the message names work units; Stopwatch.addWorkUnits would also reject
        // it.
        if (work <= 0) {
            throw new IllegalArgumentException("Illegal work unit count " + work);
        }
        
        // Work is counted on every call, even when the throttle suppresses printing, so the next
        // printed line includes it.
        stopwatch.addWorkUnits(work);
        
        if (throttle.invocation()) {
            console.accept(toString());
        }
    }
    
    @Override
    public void workUnit(String workUnit) {
        // Ignore this.
    }

    /**
     * The subtask prints its own status lines to the same console; when it is done, its steps are
     * credited to this observer.
     */
    @Override
    public SubProgressObserver subTask(String message, long steps) {
        return SubProgressObserver.from(new PrintProgressObserver(console, message, targetDelayInMs) {
            private boolean credited = false;

            @Override
            public void close() {
                super.close();
                if (!credited) {
                    credited = true;
                    PrintProgressObserver.this.worked(steps);
                }
            }
        });
    }

    @Override
    public void done() {
        close();
    }

    @Override
    public boolean isCancelled() {
        // This observer never reports cancellation.
        return false;
    }

    @Override
    public void close() {
        if (done) {
            return;
        }
        
        done = true;
        stopwatch.stop();
        
        console.accept(toString());
    }
    
    @Override
    public String toString() {
        final var ret = new StringBuilder();

        final var ts = stopwatch.toString(true);
        ret.append(ts);

        // Example: 2500 of 10000 units gives "(2500 of 10 k; 25 %)". Integer division rounds the
        // share down, and 100 times the work count could overflow for very large counts.
        if (totalWork > 0) {
            final var invs = Stopwatch.toSiPrefixedString(stopwatch.workUnits());
            final var tots = Stopwatch.toSiPrefixedString(totalWork);
            ret.append(" (").append(invs).append(" of ").append(tots)
                .append("; ").append(100 * stopwatch.workUnits() / totalWork)
                .append(" %)");
        }
        
        return ret.toString();
    }

}
