package com.beldetia.calculations.common;

import java.util.Objects;
import java.util.OptionalLong;

/**
 * Utility stopwatch to record the amount of elapsed time and the
 * number of the successive tasks which are being performed in it.
 * Users of this stopwatch can-should-must define their unit of a
 * unit work on their own, and a stopwatch knows nothing about it.
 * The actual implementation is NOT thread
 * safe, concurrency management is up to the external code.
 *
 */
public final class Stopwatch {
    
    /**
     * Human-readable identifier
     */
    private final String name;
    
    /**
     * Start time of this stopwatch
     */
    private final long startTime;
    
    /**
     * Timestamp of the stopping time, negative to indicate
     *   the stopwatch still works
     */
    private long stopTime = -1;
    
    /**
     * Counter of the work units which have been recorded
     */
    private long workUnits = 0;
    
    /**
     * Creates an already running stopwatch, recording the 
     * current time as its starting point.
     *
     * @param name
     *        The human-readable name of the stopwatch, must
     *          be non-{@code null}
     * @throws NullPointerException
     *         when the input reference is {@code null}
     */
    public Stopwatch(final String name) {
        Objects.requireNonNull(name);
        this.name = name;
        // The start time is taken once here, so elapsed time counts from construction.
        startTime = System.currentTimeMillis();
    }

    /**
     * Adds the specified amount of invocations to the internal invocation
     * counter of this stopwatch
     *
     * @param workUnits
     *        The invocation count, must be strictly positive
     * @throws IllegalArgumentException
     *         for non-positive input values
     * @throws IllegalStateException
     *         when the stopwatch had been stopped already
     * @see #stop()
     */
    public void addWorkUnits(final long workUnits) {
        // Both checks treat a stop time above zero as stopped, while stopTime() and elapsedTime()
        // treat only negative values as running.
        if (stopTime > 0) {
            throw new IllegalStateException();
        }
        if (workUnits <= 0) {
            throw new IllegalArgumentException("Illegal invocation count " + workUnits);
        }

        // This sum can overflow for very large totals; nothing checks for that.
        this.workUnits += workUnits;
    }
    
    /**
     * Stops this stopwatch, cancelling any invocation counting
     * further than the current value.
     *
     * @throws IllegalStateException
     *         when the stopwatch has been stopped already
     */
    public void stop() {
        if (stopTime > 0) {
            throw new IllegalStateException();
        }
        
        // Recording the stop time freezes elapsedTime and makes addWorkUnits and a second stop
        // throw.
        this.stopTime = System.currentTimeMillis();
    }
    
    /**
     * Returns the name of this stopwatch
     *
     * @return The name of the stopwatch
     */
    public String name() {
        return this.name;
    }
    
    /**
     * Returns the start timestamp of the current instance of {@code Stopwatch},
     * which is set to the creation/construction time of the objects.
     * 
     * @return The start time
     */
    public long startTime() {
        return startTime;
    }
    
    /**
     * Returns the time when this stopwatch was stopped if called
     * well before. For running stopwatches this will return an
     * empty {@code Optional}.
     *
     * @return The current stop (or the last stop) timestamp
     */
    public OptionalLong stopTime() {
        return stopTime < 0 ? OptionalLong.empty() : OptionalLong.of(stopTime);
    }
    
    /**
     * Returns the number of invocations this stop was directed toward
     * until the last stopping, otherwise the number of invocations
     * scored until now.
     *
     * @return The number of registered invocations
     */
    public long workUnits() {
        return workUnits;
    }
    
    /**
     * Calculates and returns the number of milliseconds that
     * have elapsed between the start of this stopwatch and
     * the latest point where it was measured. The result is
     * calculated on demand.
     *
     * @return The elaspsed time in milliseconds, non-negative
     */
    public long elapsedTime() {
        // While running, each call reads the clock again, so two calls can differ.
        final long endTime = stopTime < 0 ? System.currentTimeMillis() : stopTime;
        return endTime - startTime;
    }
    
    /**
     * Reformats the input number, as if it expressed the amount
     * of time in milliseconds. The exact unit and specified using
     * a short string and a standard prefix, e.g. picoseconds with
     * {@code ps}.
     *
     * @param ms
     *        The number of milliseconds, use a {@code double}
     *          value because this method is intended to be
     *          used as formatting helper too.
     * @return The number expressed in the largest possible
     *           unit, without losing its major significance
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static String toHumanReadableTimeUnit(final double ms) {
        // Thresholds are in milliseconds: below 1e-5 ms it shows picoseconds, below 0.01 ms
        // nanoseconds, below 10 ms microseconds, below 10 s milliseconds. Example: 0.5 ms gives
        // "500 us" and 12345 ms gives "12 s". Casting to long truncates the value.
        if (ms < 0.01/1000) {
            return ((long)((1_000_000_000.0) * ms)) + " ps";
        }
        else if (ms < 0.1/10) {
            return ((long)((1_000_000 * ms))) + " ns"; 
        }
        else if (ms < 10) {
            return ((long)(1000 * ms)) + " us";
        }
        else if (ms < 10_000) {
            return ((long)ms) + " ms";
        }
        else {
            return ((long)(ms / 1000)) + " s";
        }
    }
    
    @SuppressWarnings("checkstyle:MagicNumber")
    private static String binShift(final long in, final int bits) {
        // Example: 1536 bytes with 10 bits gives 1.5, shown as "1.5 KiB". String.format uses the
        // default locale, so the decimal mark can vary.
        return String.format("%.1f", in / (double)(1L << bits));
    }
    
    /**
     * Reformats the input number, as if it expressed the amount
     * of bytes. The exact unit and specified using
     * a short string and a standard IEC binary prefix, e.g.
     * bytes with {@code B}. IEC binary prefixes are defined 
     * using the {@code Bi} two letter abbreviation format.
     *
     * @param bytes
     *        The number of bytes
     * @return The number expressed in the largest possible
     *           unit, without losing its major significance
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static String toIecBinaryUnits(final long bytes) {
        // Below 1024 it prints a whole byte count; negative inputs also take this branch.
        if (bytes < (1L << 10)) {
            return bytes + " B";
        }
        if (bytes < (1L << 20)) {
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
     * Converts the input number to a short string of minimum
     * length using metric prefixes, e.g. the string representation
     * of 10,000,000 yields {@code 10 M}. For the sake of simplicity
     * the quotient is left as integer value, so e.g. 12,345,678
     * will be displayed as {@code 12 M}.
     * 
     * @param measure
     *        The number to convert
     * @return Metric representation of the input number
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static String toSiPrefixedString(final long measure) {
        // Each unit applies until the value reaches 10000 of it, so the number shown is always at
        // least 10 above the smallest size. Example: 9999 prints "9999" and 12345678 prints "12
        // M". Negative values are printed unchanged.
        if (measure < 10_000) {
            return Long.toString(measure);
        }
        if (measure < 10_000_000) {
            return Long.toString(measure / 1000) + " k";
        }
        if (measure < 10_000_000_000L) {
            return Long.toString(measure / 1_000_000) + " M";
        }
        if (measure < 10_000_000_000_000L) {
            return Long.toString(measure / 1_000_000_000) + " G";
        }
        if (measure < 10_000_000_000_000_000L) {
            return Long.toString(measure / 1_000_000_000_000L) + " T";
        }
        return Long.toString(measure / 1_000_000_000_000_000L) + " P";
    }
    
    /**
     * Builds and returns a short but info-rich piece of textual
     * information about the state of the stopwatch object.
     *
     * @param appendWorkUnits
     *        Set it to {@code true} to force the scoring of 
     *          the underlying work units, too
     * @return A human-readable string about this stowpatch
     */
    public String toString(final boolean appendWorkUnits) {
        final var ret = new StringBuilder(80);
        // Treats zero and above as stopped; this agrees with stopTime().
        if (stopTime >= 0) {
            ret.append("(Finished) ");
        }
        
        ret.append(name);
        final var dt = elapsedTime();
        ret.append(" time: ").append(toHumanReadableTimeUnit(dt));
        // Skipped when no work was recorded, which also avoids dividing by zero.
        if (appendWorkUnits && workUnits > 0) {
            // Divided as a double so that sub-millisecond averages survive. Example: 5 ms over
            // 1000 units gives 0.005 ms, shown as "5000 ns".
            final var avg = dt / (double)workUnits;
            final var avgs = toHumanReadableTimeUnit(avg);
            final var invs = toSiPrefixedString(workUnits);
            ret.append(" (").append(invs).append(" x ").
                append(avgs).append(" each)");
        }
        
        return ret.toString();
    }
    
    /**
     * Builds a textual information about the state of the 
     * stowatch by invoking its two-parameter
     * {@link #toString(boolean)} method with the {@code true}
     * value. Useful when {@code println} etc. methods are 
     * called with a {@code Stopwatch} input.
     *
     * @return The string representation of this stopwatch
     * @see #toString(boolean)
     */
    @Override
    public String toString() {
        return toString(true);
    }

}
