package com.beldetia.calculations.common;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

/**
 * The observer interface for monitoring the calculations running in a different
 * thread than the main thread.
 * <p>
 * The methods should be called in the following order:
 * <pre>
 *   {@link #workUnit(String)}
 * | {@link #switchToDeterminate(long)}, [ {@link #workUnit(String)} ] *
 * | {@link #workUnit(String)}, [ {@link #worked(long)} ]*
 * | {@link #worked(long)}, [ {@link #switchToDeterminate(long)}, [ worked() ]* ]
 * ]* done() | done()
 * </pre>
 * Each {@code worked} call should be preceded by a {@code switchToDeterminate}
 * or a {@code workUnit} call to have more descriptive information about the
 * work.
 * <p>
 * Cancellation of the calculations is made by returning {@code true} from
 * consequent {@code isCancelled()} calls.
 * </p>
 */
@Beta
@PublicAPI
public interface ProgressObserver
extends CancelObserver, AutoCloseable {
    /**
     * Switches from indefinite progress.
     * @param totalWork total work to do. If negative, the progress meter
     *                  should remain in an indefinite state
     */
    public void switchToDeterminate(long totalWork);

    /**
     * Starts a new work unit (as substep of the current observer-level task).
     * @param workUnit work unit description, usually the name of the next task
     */
    public void workUnit(String workUnit);

    /**
     * Notifies the progress meter of work done.
     * @param workDone new step
     */
    public void worked(long workDone);

    /**
     * The error-neutral finalize of the task. Behaves just like {@code {@link #done()}} when the task finished
     * 'normally'.
     *
     * <p>Use like
     *
     * <pre>
         try (SubProgressObserver pomy = po.subTask("computing stuff", 10)) {
             Result r = compute(pomy);
             return r;
         }
     * </pre>
     *
     * The benefit is that you do not have to explicitly handle the exceptions. See: <a
     * href="https://docs.oracle.com/javase/7/docs/api/java/lang/AutoCloseable.html">try-with-resources
     * </a>
     */
    @Override
    public default void close() {
        // Closing counts as finishing, so try-with-resources finalizes the task on both normal and
        // exceptional exit.
        done();
    }

    /**
     * The finalize of the ProgressObserver. Behaves just like {@code {@link #close()}} does when the task finished
     * 'normally'.
     *
     * <p>Most probably you want to use the {@code {@link #close()}} method
     *
     * <p>The following code:
     *
     * <pre>
     *   {@code SubProgressObserver po = // something
     *     ProgressObserver pomy = po.subTask("my task", 4);
     *     compute(pomy);
     *     pomy.done();
     *     }
     * </pre>
     *
     * can be replaced with
     *
     * <pre>
     *   {@code SubProgressObserver po = // something
     *     try(ProgressObserver pomy = po.subTask("my task", 4)) {compute(pomy);}
     *     }
     * </pre>
     */
    public abstract void done();

    /**
     * To add a new task to your multilevel {@link ProgressObserver} use the {@code #subTask(String, long)} method
     *
     * <pre>
     *   {@code public void compute(SubProgressObserver po) {
     *     try(ProgressObserver psub = po.subTask("stuff to do", 4)) {
     *     // I can have 4 steps. I am updating it...:
     *     psub.switchToDeterminate(4);
     *     // long computation...
     *     psub.worked(1);
     *     // ... shorter computation
     *     psub.worked(1);
     *     // ... and we proceed...
     *     psub.worked(2);
     *     } // closing the sub-process will finish the inner task
     *     }
     *     }
     * </pre>
     *
     * <p>Note: Non-determinate tasks need an exit process. You have to use the:
     *
     * <pre>{@code try(ProgressObserver pomy = po.subTask("my task", 4)) }</pre>
     *
     * <p>call for the correct and complete execution.
     *
     * @param message The task that defines the progress observed task.
     * @param steps the subtask will have {@code steps} number of steps.
     * <p>If the parameter is specified negative, the newly created observer is started in an indefinite state.
     * @return The observer for the started subtask.
     */
    @Deprecated
    public abstract SubProgressObserver subTask(String message, long steps);
}
