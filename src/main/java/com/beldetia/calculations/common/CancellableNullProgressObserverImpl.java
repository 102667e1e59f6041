/*
 * A progress observer that ignores every progress call and answers isCancelled by asking the given
 * CancelObserver. subTask returns the same instance, so all nested tasks report one shared
 * cancellation state.
 */
package com.beldetia.calculations.common;

/**
 * A cancelling {@link SubProgressObserver} that does nothing with the progress information.
 */
class CancellableNullProgressObserverImpl implements SubProgressObserver {

    private final CancelObserver canceller;

    public CancellableNullProgressObserverImpl(final CancelObserver canceller) {
        this.canceller = canceller;
    }

    @Override
    public void done() {
    }

    @Override
    public void switchToDeterminate(long totalWork) {
    }

    @Override
    public void workUnit(String workUnit) {
    }

    @Override
    public void worked(long work) {
    }

    @Override
    public SubProgressObserver subTask(String name, long work) {
        return this;
    }

    @Override
    public boolean isCancelled() {
        return canceller.isCancelled();
    }

}
