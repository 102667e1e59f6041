/*
 * Factory methods for the throttle implementations, including an anonymous throttle that waits one
 * delay before its first pass and a different delay after that.
 */
package com.beldetia.calculations.common;

import com.google.common.base.Supplier;

/**
 * Factory methods for creating common {@link AutoThrottle} objects.
 *
 */
public final class AutoThrottles {

    private AutoThrottles() {
    }

    public static AutoThrottle noThrottle() {
        return new NoneThrottle();
    }

    public static AutoThrottle alwaysThrottle() {
        return new AlwaysThrottle();
    }

    public static AutoThrottle create(long delay, boolean first) {
        return new TimingThrottle(delay, first);
    }

    public static AutoThrottle createWithInitialDelay(final Supplier<Long> currentTime, final long initialDelay, final long targetDelay) {
        return new AutoThrottle() {

            // Starts with a throttle built with initialDelay. The initial flag stays true until
            // that throttle lets a call through.
            private AutoThrottle t = new TimingThrottle(currentTime, initialDelay, false);
            private boolean initial = true;

            @Override
            public boolean invocation() {
                if (initial) {
                    if (t.invocation()) {
                        // On the first pass this throttle is replaced by a new one built with
                        // targetDelay, and all later passes follow it. remainingDelay always
                        // reports the throttle currently in use.
                        t = new TimingThrottle(currentTime, targetDelay, false);
                        initial = false;
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return t.invocation();
                }
            }

            @Override
            public long remainingDelay() {
                return t.remainingDelay();
            }
        };
    }

    public static Supplier<Long> currentTimeMillisSupplier() {
        // Wall-clock milliseconds, the clock used by the gated throttle in ConsolePO.
        return System::currentTimeMillis;
    }
}
