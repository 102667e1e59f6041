/* Stand-in for the framework's MProgressMonitor: the progress monitor a long calculation reports to and asks about cancelling. */
package beldetia.common.util;

/**
 * Receives the progress of a long calculation and tells it whether it was cancelled.
 */
public interface MProgressMonitor {

    /**
     * Starts a new task.
     * @param note text describing the task
     * @param min the value at the start
     * @param max the value at the end
     */
    void initProgressMonitor(String note, int min, int max);

    /**
     * Reports progress.
     * @param value a value between min and max
     * @return true if the task may go on
     */
    boolean setProgressValue(int value);

    /**
     * Tells whether the user cancelled the task.
     * @return true if cancelled
     */
    boolean isCanceled();
}
