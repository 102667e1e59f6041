/*
 * Measures wall-clock time from construction and counts invocations until stopped, and formats
 * durations, byte sizes and counts as short strings. The start time is taken in the constructor.
 * invoke adds to the count and stop freezes the end time, and both throw once the timer is
 * stopped. getElapsedTime reads the clock while the timer runs and the frozen stop time
 * afterwards. getStatistics needs a stopped timer with at least one invocation and passes the raw
 * values to TimerStatistics, which reuses the static formatters.
 */
package com.beldetia.calculations.common;

import com.google.common.annotations.Beta;
import com.google.common.base.Preconditions;

/**
 * Helper class for timing measurements.
 *
 */
@Beta
public final class Timer {

    private final String name;
    private final long startTime;
    /**
     * -1 marks a running timer; currentTimeMillis values are positive, so a stopped timer has
     * stopTime > 0.
     */
    private long stopTime = -1;
    private long invocations = 0;

    public Timer(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Records a (or more) method invocation
     *
     * @return the total invocations so far.
     * @throws IllegalStateException if the timer is already stopped.
     */
    public long invoke(long invocations) {
        if (stopTime > 0) {
            throw new IllegalStateException();
        }
        // The count added must be positive, so the running total never decreases.
        if (invocations <= 0) {
            throw new IllegalArgumentException("Illegal invocation count " + invocations);
        }
        this.invocations += invocations;
        return this.invocations;
    }

    public long invoke() {
        return invoke(1);
    }

    /**
     * @throws IllegalStateException if the timer is already stopped.
     */
    public void stop() {
        if (stopTime > 0) {
            throw new IllegalStateException();
        }
        stopTime = System.currentTimeMillis();
    }

    public long getInvocationCount() {
        return invocations;
    }

    /**
     * @return The time passed since timer creation in milliseconds, or time till the stop if the timer is stopped.
     */
    public long getElapsedTime() {
        final long etime;
        if (stopTime < 0) {
            etime = System.currentTimeMillis();
        }
        else {
            etime = stopTime;
        }
        // For example, a timer started at 1000 and stopped at 3500 reports 2500 ms however late
        // this is called.
        return etime - startTime;
    }

    /**
     * Each unit is used until the value reaches 10 of the next larger unit, and the casts
     * truncate; for example, 1234.5 gives "1234 ms", 12345 gives "12 s" and 0.005 gives "5000 ns".
     */
    public static String toHumanReadableTimeUnit(double ms) {
        if (ms < 0.00001)
            return ((long) (ms * 1E9)) + " ps";
        if (ms < 0.01)
            return ((long) (ms * 1E6)) + " ns";
        if (ms < 10)
            return ((long) (ms * 1000)) + " us";
        if (ms < 10000)
            return ((long) ms) + " ms";
        return ((long) (ms / 1000)) + " s";
    }

    private static String binShift(long in, int bits) {
        // This divides by 2^bits and keeps one decimal; String.format uses the default locale, so
        // the decimal separator may differ.
        return String.format("%.1f", (double) in / (1L << bits));
    }

    /**
     * For example, 1536 gives "1.5 KiB" and 1048576 gives "1.0 MiB"; negative values fall into the
     * first branch and print as plain bytes.
     */
    public static String toIecBinaryUnits(long bytes) {
        if (bytes < 1024) {
            return Long.toString(bytes) + " B";
        }
        if (bytes < (1 << 20)) {
            return binShift(bytes, 10) + " KiB";
        }
        if (bytes < (1L << 30)) {
            return binShift(bytes, 20) + " MiB";
        }
        if (bytes < (1L << 40)) {
            return binShift(bytes, 30) + " GiB";
        }
        if (bytes < (1L << 50)) {
            return binShift(bytes, 40) + " TiB";
        }
        return binShift(bytes, 50) + " PiB";
    }

    /**
     * Integer division truncates, and a unit is kept until the value reaches 10000 of it; for
     * example, 12345678 fails the 10^7 test, passes the 10^10 test and prints "12 M".
     */
    public static String toSiPrefixedString(long in) {
        if (in < 10000) return Long.toString(in);
        if (in < 10000000) return Long.toString(in / 1000) + " k";
        if (in < 10000000000L) return Long.toString(in / 1000000) + " M";
        if (in < 10000000000000L) return Long.toString(in / 1000000000) + " G";
        if (in < 10000000000000000L) return Long.toString(in / 1000000000000L) + " T";
        return Long.toString(in / 1000000000000000L) + " P";
    }

    public String toString(boolean appendInvocations) {
        final StringBuilder ret = new StringBuilder(80);
        // The "(Finished) " prefix marks a stopped timer.
        if (stopTime >= 0)
            ret.append("(Finished) ");
        ret.append(name);
        final long dt = getElapsedTime();
        ret.append(" time: ").append(toHumanReadableTimeUnit(dt));
        if (appendInvocations) {
            if (invocations > 0) {
                // This is the average time per invocation; for example, 2000 ms over 4 invocations
                // gives "name time: 2000 ms (4 x 500 ms each)".
                final double avg = dt / (double) invocations;
                final String avgs = toHumanReadableTimeUnit(avg);
                final String invs = Timer.toSiPrefixedString(invocations);
                ret.append(" (").append(invs).append(" x ").append(avgs).append(" each)");
            }
            else {
                ret.append(", no invocations");
            }
        }
        return ret.toString();
    }

    public TimerStatistics getStatistics() {
        // Statistics need a frozen stop time and a non-zero count.
        if (stopTime < 0) {
            throw new IllegalStateException("Timer is not stopped.");
        }
        if (invocations == 0) {
            throw new IllegalStateException("No invocations made.");
        }
        return new TimerStatistics(name, startTime, stopTime, invocations);
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the current time in millisec at the timer creation.
     */
    public long getStartTime() {
        return startTime;
    }
}
