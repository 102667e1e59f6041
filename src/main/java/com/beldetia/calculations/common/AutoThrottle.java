package com.beldetia.calculations.common;

/** 
 * Stateful throttle to selectively emit messages to the user.
 */
public interface AutoThrottle {
    /**
     * Register an invocation. 
     * Returns true if a message should be emitted. 
     */
    boolean invocation();

    /**
     * Time in milliseconds to go until next delay.
     */
    long remainingDelay();
}
