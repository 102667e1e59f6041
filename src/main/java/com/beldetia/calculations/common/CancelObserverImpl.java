/*
 * Cancellation flag that can also follow a parent observer. Once either is set, the flag latches:
 * after base reports cancelled, this object stays cancelled without asking base again.
 */
package com.beldetia.calculations.common;

import com.google.common.annotations.Beta;

@Beta
public class CancelObserverImpl implements CancelObserver {
    
    private final CancelObserver base;
    private boolean cancelled = false;
    
    public CancelObserverImpl() {
        base = null;
    }
    
    public CancelObserverImpl(CancelObserver sourceCanceller) {
        base = sourceCanceller;
    }
    
    public void cancel() {
        cancelled = true;
    }
    
    @Override
    public boolean isCancelled() {
        if (cancelled) {
            return true;
        } else if (base != null && base.isCancelled()) {
            cancel();
        }
        return cancelled;
    }
    
}
