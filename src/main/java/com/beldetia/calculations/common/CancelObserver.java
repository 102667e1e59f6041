package com.beldetia.calculations.common;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

/**
 * Read access to cancel request.
 * @see CancelObserverImpl
 */
@PublicAPI
@Beta
public interface CancelObserver {
    /**
     * Whether cancel has been requested.
     * May be set by the observer.
     * @return whether cancel has been requested.
     */
    boolean isCancelled();
}
