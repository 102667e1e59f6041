/*
 * Keeps the same tree of progress printers as ConsolePO but with fewer checks. Throttling is
 * always a plain TimingThrottle, total work and work amounts are not validated, and there are no
 * callbacks. Work on any node may make the root print the whole tree. A finished child prints only
 * through its parent: it is detached and its weight is credited to the parent as work.
 */
package com.beldetia.calculations.common;

import com.google.common.annotations.Beta;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * EXPERIMENTAL
 */
@Beta
final class ConsoleSubPo implements SubProgressObserver {

    private final Timer timer;
    private final TimingThrottle at;
    private long totalWork = -1;
    /**
     * These are parallel lists: the weight at index i belongs to the child at index i. subTask and
     * subFinished change both together.
     */
    private final List<ConsoleSubPo> activeSubs = new ArrayList<>();
    private final List<Long> activeSubWorks = new ArrayList<>();
    private final ConsoleSubPo parent;
    private final long targetDelay;
    private final PrintStream console;
    private boolean fillAsyncWorkInfo = false;
    private volatile boolean done = false;
    private volatile long asyncWorked = 0;

    /**
     * Constructs {@link SubProgressObserver} over <code>System.err</code> with 5 sec refresh time.
     *
     * @param name
     */
    public ConsoleSubPo(String name) {
        this(null, System.err, name, 5000);
    }

    public ConsoleSubPo(PrintStream ps, String name) {
        this(null, ps, name, 5000);
    }

    public ConsoleSubPo(String name, long targetDelay) {
        this(null, System.err, name, targetDelay);
    }

    public ConsoleSubPo(PrintStream ps, String name, long targetDelay) {
        this(null, ps, name, targetDelay);
    }

    ConsoleSubPo(ConsoleSubPo parent, PrintStream console, String name, long targetDelay) {
        this.targetDelay = targetDelay;
        // Every node, children included, gets its own TimingThrottle with the same delay.
        this.at = new TimingThrottle(targetDelay, true);
        this.parent = parent;
        this.timer = new Timer(name);
        this.console = console;
    }

    /**
     *
     * Calling this function <b>forces</b> thread safety, i.e. a bit performance penalty, but allows for using
     * the observer in background threads and getting safe statistics from other threads. Call only once!
     *
     * @return thread safe timer-statistics supplier
     */
    public Supplier<Optional<TimerStatistics>> getAsyncStatSnapshotSupplier() {
        // Force enabling work accumulation
        this.fillAsyncWorkInfo = true;
        // Seeds the shared counter with the work recorded so far.
        this.asyncWorked = this.timer.getInvocationCount();
        return new Supplier<Optional<TimerStatistics>>() {

            @Override
            public Optional<TimerStatistics> get() {
                // Unlike ConsolePO, a finished observer yields absent rather than its final
                // statistics.
                if (ConsoleSubPo.this.done) {
                    return Optional.<TimerStatistics>absent();
                }
                final long stop = System.currentTimeMillis();
                return Optional.of(new TimerStatistics(
                    ConsoleSubPo.this.timer.getName(),
                    ConsoleSubPo.this.timer.getStartTime(),
                    stop,
                    ConsoleSubPo.this.asyncWorked));
            }
        };
    }

    @Override
    public void switchToDeterminate(long totalWork) {
        // Any value is accepted, including on a second call. Values below 1 just hide the
        // percentage in toString.
        this.totalWork = totalWork;
    }

    @Override
    public void workUnit(String workUnit) {
        // Ignore this.
    }

    public void worked(long work, boolean force) {
        if (fillAsyncWorkInfo) {
            asyncWorked += work;
        }
        this.timer.invoke(work);
        // The throttle is consulted even when force is true.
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
        final ConsoleSubPo ret = new ConsoleSubPo(this, console, name, targetDelay);
        activeSubs.add(ret);
        activeSubWorks.add(work);
        return ret;
    }

    private void subFinished(ConsoleSubPo sub) {
        // indexOf uses equals, which is not overridden here, so the lookup is by identity.
        final int i = activeSubs.indexOf(sub);
        if (i < 0) {
            throw new IllegalStateException("Not found in active list " + sub.toString());
        }
        final long w = activeSubWorks.remove(i);
        activeSubs.remove(i);
        // Crediting the weight is the only way a finished child can cause a print, because done
        // prints only at the root.
        worked(w);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void done() {
        // Later calls do nothing, so the parent is credited once.
        if (done) {
            return;
        }
        this.done = true;
        this.timer.stop();
        if (parent == null) {
            printFromRoot();
        }
        if (parent != null) {
            parent.subFinished(this);
        }
    }

    private void printFromRoot() {
        // Climbs to the root, so the printed line always covers the whole tree.
        if (parent == null) {
            console.println(toString());
        } else {
            parent.printFromRoot();
        }
    }

    @Override
    public String toString() {
        final StringBuilder ret = new StringBuilder();
        final String ts = this.timer.toString(activeSubs.isEmpty());
        ret.append(ts);

        // Example: totalWork 40 with 10 invocations gives 100 * 10 / 40 = 25 %.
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

        for (ConsoleSubPo sub : activeSubs) {
            ret.append(" | ");
            ret.append(sub.toString());
        }
        return ret.toString();
    }

    public TimerStatistics getStatistics() {
        return this.timer.getStatistics();
    }
}
