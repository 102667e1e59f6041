package com.beldetia.calculations.common;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

/**
 * Progress observer component that allows creating multi-level observable
 * processes. It allows creating a subtask effectively increasing the level of
 * the task in a thread-local manner. Threads can thus step on to the shoulders
 * of uboservable processors, however, background threads capable of creating
 * their own subtasks should be allocated for each tasks with their own observer
 * objects.
 *
 * Methods should be called in the following order:
 *
 *
 **
 *   {@link #workUnit(String)}
 * | {@link #switchToDeterminate(long)}, [{@link #workUnit(String)}]*
 * | {@link #workUnit(String)}, [{@link #worked(long)}]*
 * | {@link #worked(long)}, [{@link #switchToDeterminate(long)}, [worked()]*]]* done()
 * | done()
 *
 * Each {@code worked} call should be preceded by a {@code switchToDeterminate} or
 * a {@code workUnit} call to have more descriptive information about the work.
 *
 * Cancellation of the calculations is made by returning {@code true} from consequent
 * {@code isCancelled()} calls.
 */
@Deprecated
@Beta
@PublicAPI
public interface SubProgressObserver extends ProgressObserver {

	/**
	 * Adapts a plain ProgressObserver to the subtask interface by passing every call to the
	 * delegate unchanged.
	 */
	static SubProgressObserver from(final ProgressObserver delegate) {
		return new SubProgressObserver() {
			@Override
			public boolean isCancelled() {
				return delegate.isCancelled();
			}

			@Override
			public void switchToDeterminate(long totalWork) {
				delegate.switchToDeterminate(totalWork);
			}

			@Override
			public void workUnit(String workUnit) {
				delegate.workUnit(workUnit);
			}

			@Override
			public void worked(long work) {
				delegate.worked(work);
			}

			@Override
			public void done() {
				delegate.done();
			}

			@Override
			public SubProgressObserver subTask(String name, long work) {
				return delegate.subTask(name, work);
			}
		};
	}
}
