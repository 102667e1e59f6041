/*
 * Progress observer that ignores every report and is never cancelled; subTask returns the same
 * instance, so nested subtasks of any depth share one object and allocate nothing.
 */
package com.beldetia.calculations.common;

/**
 * The implementation of the empty observer.
 */
class NullProgressObserverImpl implements SubProgressObserver {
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
    public void done() {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public SubProgressObserver subTask(String name, long work) {
        return this;
    }
}
