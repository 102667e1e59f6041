/*
 * Throttle that permits every invocation and never reports a pending delay.
 */
package com.beldetia.calculations.common;

final class AlwaysThrottle implements AutoThrottle {

    @Override
    public boolean invocation() {
        return true;
    }

    @Override
    public long remainingDelay() {
        return 0;
    }
    
}
