/*
 * Static factories for cancel observers and null progress observers; the private constructor
 * blocks instantiation. Cancel observers compose: timeoutCanceller checks a deadline, anyCancelled
 * ORs several observers, and orTimeout builds the simplest mix of an optional observer and a
 * timeout from these. The SubProgressObserver factories return a strict, a forgiving or a
 * cancellable null implementation. The deprecated methods return the same kind of observer as
 * their replacements.
 */
package com.beldetia.calculations.common;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;
import com.google.common.base.Preconditions;

@PublicAPI
@Beta
public final class ProgressObservers {

    private ProgressObservers() {
    }

    public static SubProgressObserver createStrictNullObserver() {
        return new StrictNullProgressObserverImpl();
    }

    @Deprecated
    public static SubProgressObserver createNullObserver(String taskName) {
        return new StrictNullProgressObserverImpl();
    }

    /** Creates a cancel observer that is never cancelled. */
    public static CancelObserver noCanceller() {
        return new CancelObserver() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        };
    }

    /**
     * @param timeoutInSeconds timeout in seconds (zero is no timeout)
     */
    public static CancelObserver timeoutCanceller(long timeoutInSeconds) {
        // Negative timeouts are rejected, and zero means no timeout, so it maps to noCanceller().
        if (timeoutInSeconds < 0) {
            throw new IllegalArgumentException("Illegal timeout: " + timeoutInSeconds);
        }
        if (timeoutInSeconds == 0) {
            return noCanceller();
        }
        // The deadline is fixed when the observer is created, not when isCancelled is first
        // called; for example, 5 seconds gives now + 5000 ms.
        final long stopTime = System.currentTimeMillis() + (timeoutInSeconds * 1000);
        return new CancelObserver() {

            @Override
            public boolean isCancelled() {
                // The comparison is strict, so at exactly stopTime the observer is still not
                // cancelled.
                return System.currentTimeMillis() > stopTime;
            }
        };
    }

    public static CancelObserver anyCancelled(final CancelObserver... cancelObservers) {
        // Only the array itself must be non-null; null elements are skipped in isCancelled.
        Preconditions.checkNotNull(cancelObservers);
        return new CancelObserver() {
            @Override
            public boolean isCancelled() {
                // The loop stops at the first cancelled observer, so the observers after it are
                // not queried on that call.
                for (CancelObserver cancelObserver : cancelObservers) {
                    if (cancelObserver != null && cancelObserver.isCancelled()) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public static CancelObserver orTimeout(final CancelObserver cancelObserver, long timeoutInSeconds) {
        if (timeoutInSeconds < 0) {
            throw new IllegalArgumentException("Invalid timeout " + timeoutInSeconds);
        }
        // The four cases pick the least wrapping: neither observer nor timeout gives noCanceller,
        // only one of them gives that one alone, and both are ORed.
        if (cancelObserver == null && timeoutInSeconds == 0) {
            return noCanceller();
        }
        if (cancelObserver == null) {
            return timeoutCanceller(timeoutInSeconds);
        }
        if (timeoutInSeconds == 0) {
            return cancelObserver;
        }
        // For example, orTimeout(obs, 30) reports cancelled once obs does or once 30 seconds have
        // passed since this call.
        return anyCancelled(cancelObserver, timeoutCanceller(timeoutInSeconds));
    }

    /** @deprecated use {@link #noCanceller()} */
    @Deprecated
    public static CancelObserver createNoCancelObserver() {
        return noCanceller();
    }

    public static SubProgressObserver nullProgressObserver() {
        return new NullProgressObserverImpl();
    }

    @Deprecated
    public static SubProgressObserver createForgivingNullObserver() {
        return nullProgressObserver();
    }

    public static SubProgressObserver nullProgressObserver(CancelObserver canceller) {
        return new CancellableNullProgressObserverImpl(canceller);
    }

}
