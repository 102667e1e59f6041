/*
 * Lets an invocation pass only when the gate throttle passes and at least targetDelayInMs has
 * elapsed since the last pass. The clock is read only when the gate lets a call through.
 */
package com.beldetia.calculations.common;

import com.google.common.base.Supplier;

final class GatedThrottle implements AutoThrottle {

    private final Supplier<Long> currentTimeMs;
    private final long targetDelayInMs;
    private final AutoThrottle timeAccessGate;
    private long lastTime;

    public GatedThrottle(Supplier<Long> currentTimeMs, AutoThrottle timeAccessGate, long targetDelayInMs, boolean displayFirst) {
        this.targetDelayInMs = targetDelayInMs;
        this.timeAccessGate = timeAccessGate;
        this.currentTimeMs = currentTimeMs;
        if (displayFirst) {
            // -1 marks that no pass has happened yet, so the first invocation the gate lets
            // through passes at once.
            this.lastTime = -1;
        } else {
            this.lastTime = this.currentTimeMs.get();
        }
    }

    @Override
    public boolean invocation() {
        if (this.timeAccessGate.invocation()) {
            final long currentTime = currentTimeMs.get();
            // Example: with a target of 5000 and the last pass at 1000, a call at 3000 finds 3000
            // ms left and returns false. At 7000 the value clamps to 0, the call passes and
            // lastTime becomes 7000.
            if (remainingDelay(currentTime) <= 0) {
                this.lastTime = currentTime;
                return true;
            }
        }
        return false;
    }

    private long remainingDelay(long currentTime) {
        if (lastTime < 0) {
            return 0; // first is display
        }
        final long ret = targetDelayInMs - (currentTime - lastTime);
        if (ret < 0) {
            return 0;
        }
        return ret;
    }

    @Override
    public long remainingDelay() {
        // Reads the clock directly without asking the gate.
        return remainingDelay(this.currentTimeMs.get());
    }

}
