/*
 * Prints the progress of a task tree as a single line on a PrintStream, limited in rate by a
 * throttle. The public constructors create a root. subTask creates children that share the root's
 * console and delay and register with their parent together with a work weight. Work recorded on
 * any node updates that node's Timer and, when the node's throttle allows, makes the root print
 * the whole tree. When a child calls done, it is removed from its parent and its weight is counted
 * as work on the parent.
 */
package com.beldetia.calculations.common;

import com.google.common.annotations.Beta;
import com.google.common.base.Supplier;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Beta
public class ConsolePO implements SubProgressObserver {

    private final static Log LOG = LogFactory.getLog(ConsolePO.class);

    private final Timer timer;
    private final AutoThrottle at;
    /**
     * -1 means indeterminate. switchToDeterminate sets a positive value once.
     */
    private long totalWork = -1;
    /**
     * These are parallel lists: the weight at index i of activeSubWorks belongs to the child at
     * index i of activeSubs. subTask and subFinished always change both together.
     */
    private final List<ConsolePO> activeSubs = new ArrayList<>();
    private final List<Long> activeSubWorks = new ArrayList<>();
    private final ConsolePO parent;
    private final long targetDelayInMs;
    private final PrintStream console;
    private boolean fillAsyncWorkInfo = false;
    /**
     * These fields are volatile because the snapshot supplier reads them from other threads.
     */
    private volatile boolean done = false;
    private volatile long asyncWorked = 0;

    private final List<Callback> onDone;
    private final List<PrintCallback> onAfterPrint;

    /**
     * Constructs {@link SubProgressObserver} over <code>System.err</code> with 5 sec refresh time.
     *
     * @param name
     */
    public ConsolePO(String name) {
        this(null, System.err, name, 5000);
    }

    public ConsolePO(PrintStream ps, String name) {
        this(null, ps, name, 5000);
    }

    public ConsolePO(String name, long targetDelayInMs) {
        this(null, System.err, name, targetDelayInMs);
    }

    public ConsolePO(PrintStream ps, String name, long targetDelayInMs) {
        this(null, ps, name, targetDelayInMs);
    }

    ConsolePO(ConsolePO parent, PrintStream console, String name, long targetDelayInMs) {
        this.targetDelayInMs = targetDelayInMs;

        // The throttle depends on the delay. A delay of 0 uses AlwaysThrottle, and values below
        // 100 ms, negatives included, use a plain TimingThrottle. Larger values use a
        // GatedThrottle, whose 100 ms gate limits how often the clock is checked against the full
        // delay.
        if (this.targetDelayInMs == 0) {
            at = new AlwaysThrottle();
        } else if (this.targetDelayInMs < 100) {
            at = new TimingThrottle(targetDelayInMs, true);
        } else {
            // Not more than 10 calls per second
            final AutoThrottle gate = new TimingThrottle(100, true);
            at = new GatedThrottle(AutoThrottles.currentTimeMillisSupplier(), gate, targetDelayInMs, true);
        }

        this.parent = parent;
        this.timer = new Timer(name);
        this.console = console;

        this.onDone = new ArrayList<>();
        this.onAfterPrint = new ArrayList<>();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Constructed: \"" + this.timer.getName() + "\".");
        }
    }

    /**
     *
     * Calling this function <b>forces</b> thread safety, i.e. a bit performance penalty, but allows for using
     * the observer in background threads and getting safe statistics from other threads. Call only once!
     *
     * @return thread safe timer-statistics supplier
     */
    public Supplier<TimerStatistics> getAsyncStatSnapshotSupplier() {
        // Force enabling work accumulation
        this.fillAsyncWorkInfo = true;
        // Seeds the shared counter with the work already recorded, so later worked calls add to
        // it.
        this.asyncWorked = this.timer.getInvocationCount();
        return new Supplier<TimerStatistics>() {

            @Override
            public TimerStatistics get() {
                // After done, the timer's final statistics are returned. Before that, a snapshot
                // is built with the current time as its stop time and asyncWorked as its count.
                if (ConsolePO.this.done) {
                    return ConsolePO.this.timer.getStatistics();
                }
                final long stop = System.currentTimeMillis();
                return new TimerStatistics(
                    ConsolePO.this.timer.getName(),
                    ConsolePO.this.timer.getStartTime(),
                    stop,
                    ConsolePO.this.asyncWorked);
            }

        };
    }

    /**
     * Receives callback on done.
     *
     * @param callback to invoke on this
     */
    public void onDone(final Callback callback) {
        onDone.add(callback);
    }

    public void onPrint(final PrintCallback callback) {
        onAfterPrint.add(callback);
    }

    @Override
    public void switchToDeterminate(long totalWork) {
        // Total work can be set once only and must be at least 1, so the percentage in toString
        // never divides by zero.
        if (this.totalWork > 0) {
            throw new IllegalStateException("Total work already set to " + this.totalWork + ", can not set to " + totalWork);
        }
        if (totalWork < 1) {
            throw new IllegalArgumentException("Invalid total work " + totalWork);
        }
        this.totalWork = totalWork;
    }

    @Override
    public void workUnit(String workUnit) {
        // Ignore this.
    }

    public void worked(long work, boolean force) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Worked \"" + this.timer.getName() + "\": " + work);
        }
        // Zero or negative work is rejected before anything is recorded.
        if (work <= 0) {
            throw new IllegalArgumentException("Illegal work unit count " + work);
        }
        if (fillAsyncWorkInfo) {
            asyncWorked += work;
        }
        this.timer.invoke(work);
        // at.invocation() runs before force is checked, so a forced print still consults the
        // throttle and may update its timing.
        if (at.invocation() || force) {
            printFromRoot();
        }
    }

    @Override
    public void worked(long work) {
        worked(work, false);
    }

    @Override
    public SubProgressObserver subTask(String name, long work) {
        // Children inherit the console and the delay but not this node's callbacks.
        final ConsolePO ret = new ConsolePO(this, console, name, targetDelayInMs);
        activeSubs.add(ret);
        activeSubWorks.add(work);
        return ret;
    }

    private void subFinished(ConsolePO sub) {
        // indexOf relies on equals, which ConsolePO does not override, so the child is found by
        // identity.
        final int i = activeSubs.indexOf(sub);
        if (i < 0) {
            throw new IllegalStateException("Not found in active list " + sub.toString());
        }
        final long w = activeSubWorks.remove(i);
        activeSubs.remove(i);
        // The finished child's whole weight is credited to this node through the normal throttled
        // path, so it may trigger a print.
        worked(w);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void done() {
        // Repeated calls return early, so the weight is credited to the parent only once.
        if (done) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Done: \"" + this.timer.getName() + "\".");
        }
        this.done = true;
        this.timer.stop();
        // The print happens before the node is detached from its parent, so the final line still
        // includes this child.
        this.printFromRoot();
        if (parent != null) {
            parent.subFinished(this);
        }
        for (Callback callback : onDone) {
            callback.invoke(this);
        }
    }

    private void printFromRoot() {
        // Only the root writes to the console, so a print started at any node shows the whole tree
        // and runs only the root's print callbacks.
        if (parent == null) {
            console.println(toString());
            // Process extensions.
            if (!onAfterPrint.isEmpty()) {
                for (PrintCallback pcb : onAfterPrint) {
                    String[] lines = pcb.invoke(this);
                    // A callback may return null or an empty array to add nothing. Each returned
                    // line is indented by four spaces.
                    if (lines != null && lines.length != 0) {
                        for (String line : lines) {
                            console.println("    " + line);
                        }
                    }
                }
            }
        } else {
            parent.printFromRoot();
        }
    }

    @Override
    public String toString() {
        final StringBuilder ret = new StringBuilder();
        // Passes true only when no child is active.
        final String ts = this.timer.toString(activeSubs.isEmpty());
        ret.append(ts);

        // With totalWork 200 and 50 invocations, the suffix shows both counts and 100 * 50 / 200 =
        // 25 %, using integer division.
        if (this.totalWork > 0) {
            final String invs = Timer.toSiPrefixedString(timer.getInvocationCount());
            final String tots = Timer.toSiPrefixedString(this.totalWork);
            ret.append(" (")
                .append(invs)
                .append(" of ")
                .append(tots)
                .append("; ")
                .append(100 * timer.getInvocationCount() / this.totalWork)
                .append(" %)");
        }

        // Children follow in creation order, each after " | ", and each is rendered recursively
        // with its own children.
        for (ConsolePO sub : activeSubs) {
            ret.append(" | ");
            ret.append(sub.toString());
        }
        return ret.toString();
    }

    public TimerStatistics getStatistics() throws IllegalStateException {
        return this.timer.getStatistics();
    }

    public interface PrintCallback {

        String[] invoke(ConsolePO observer);

    }

    public interface Callback {

        void invoke(ConsolePO observer);

    }

}
