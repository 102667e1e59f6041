/*
 * Decides which invocation calls should be reported, so that reports come roughly targetDelay
 * milliseconds apart. It counts calls and reads the clock only on every invocationInterval-th
 * call, then compares the time since the last report with the target to grow or shrink that
 * interval. remainingDelay gives the time left until the target since the last report. A lastTime
 * of -1 means nothing has been reported yet, so the next call reports at once.
 */
package com.beldetia.calculations.common;

import com.google.common.annotations.Beta;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

/**
 * Timing throttle keeps track of the delays in order to maximize the
 * invocations it announces. The result of the last invocation is not utilized
 * which makes the approach rather inefficient.
 */
@Beta
final class TimingThrottle implements AutoThrottle {

    private final Supplier<Long> currentTime;
    private long invocationInterval;
    private long invocationCount;
    private long lastTime;
    private final long targetDelay;

    public TimingThrottle(Supplier<Long> currentTime, long targetDelayInMs, boolean displayFirst) {
        Preconditions.checkNotNull(currentTime);
        if (targetDelayInMs <= 0) {
            throw new IllegalArgumentException("Invalid target delay " + targetDelayInMs);
        }
        this.currentTime = currentTime;
        targetDelay = targetDelayInMs;
        invocationCount = 0l;
        invocationInterval = 1l;
        if (displayFirst) {
            // With -1, the first invocation reports immediately and remainingDelay returns 0.
            lastTime = -1l;
        } else {
            lastTime = this.currentTime.get();
        }
    }

    public TimingThrottle(long targetDelayInMs, boolean displayFirst) {
        this(AutoThrottles.currentTimeMillisSupplier(), targetDelayInMs, displayFirst);
    }

    @Override
    public long remainingDelay() {
        if (lastTime < 0l) {
            return 0L;
        }
        long ret = targetDelay - (currentTime.get() - lastTime);
        if (ret < 0l) {
            return 0l;
        }
        return ret;
    }

    @Override
    public boolean invocation() {
        if (lastTime < 0l) {
            lastTime = currentTime.get();
            invocationCount = 0l;
            return true;
        }

        ++invocationCount;
        if (invocationCount < invocationInterval) {
            return false;
        }

        long currentTime = this.currentTime.get();
        long currentDelay = currentTime - lastTime;

        boolean shouldDisplay = false;
        // With an interval of 1, a report is made once half the target has passed; e.g. with a
        // target of 100 ms and 60 ms elapsed it reports, since 120 > 100.
        if (invocationInterval == 1l && 2l * currentDelay > targetDelay) {
            shouldDisplay = true;

        } else if (invocationInterval < 20) {
            // For intervals below 20 the interval moves by one. Past the target it reports and
            // shrinks. Otherwise it grows by one if the projected delay with one more call still
            // fits, e.g. 70 ms * 5/4 = 87.5 ≤ 100; if it does not fit, it reports.
            if (currentDelay > targetDelay) {
                // we're too slow
                shouldDisplay = true;
                if (invocationInterval > 1) {
                    invocationInterval -= 1;
                }
            } else {
                // we have time to do more
                if (currentDelay * (invocationInterval + 1.0) / invocationInterval <= targetDelay) {
                    // still ok
                    invocationInterval += 1;
                } else {
                    shouldDisplay = true;
                }
            }
        } else {
            // we're already too fast
            if (currentDelay < 2l) {
                // Under 2 ms elapsed gives no usable ratio, so the interval just doubles, without
                // reporting.
                invocationInterval *= 2l;
            } else {
                // Rescales the interval by target over elapsed time, but clamps the change to
                // between half and double; e.g. interval 40, target 100 and elapsed 25 give 160,
                // clamped to 80.
                long newInvocationInterval = (long) (invocationInterval * (double) targetDelay / currentDelay);
                if (newInvocationInterval < invocationInterval / 2l) {
                    invocationInterval /= 2l;
                } else if (newInvocationInterval > invocationInterval * 2l) {
                    invocationInterval *= 2l;
                } else {
                    invocationInterval = newInvocationInterval;
                }
                shouldDisplay = invocationCount >= invocationInterval;
            }
        }

        if (shouldDisplay) {
            invocationCount = 0l;
            lastTime = currentTime;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "target delay: " + targetDelay + ", last time: " + lastTime + ", invocation count: " + invocationCount + ", invocation interval: "
                + invocationInterval;
    }

}
