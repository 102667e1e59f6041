/*
 * Progress observer that does nothing but check that calls are valid. It moves from INDEFINITE to
 * DEFINITE once, through switchToDeterminate, and to FINISHED on done; after done, worked and
 * subTask throw. Once the total work is known, worked amounts and subtask work add up in
 * workLogged and may not exceed the total.
 */
package com.beldetia.calculations.common;

/**
 * Do-nothing progress observer, most about it assertions which check the validity of calls.
 */
final class StrictNullProgressObserverImpl
implements SubProgressObserver {

	private enum State {
		INDEFINITE, DEFINITE, FINISHED;
	}

	private boolean totalWorkKnown = false;
	private State state = State.INDEFINITE;
	private long totalWork = 0;
	private long workLogged = 0;

	@Override
	public void switchToDeterminate(long totalWork) {
		if(state != State.INDEFINITE)
			throw new IllegalStateException(state.name());
		// A total of zero or less is rejected here rather than read as indefinite.
		if(totalWork <= 0)
			throw new IllegalArgumentException("total work must be positive: " + totalWork);

		state = State.DEFINITE;
		totalWorkKnown = true;
		this.totalWork = totalWork;
	}

	@Override
	public void workUnit(String workUnit) {
	}

	@Override
	public void done() {
		this.state = State.FINISHED;
	}

	@Override
	public void worked(long work) {
		if(state == State.FINISHED)
			throw new IllegalStateException(state.name());
		if(work <= 0)
			throw new IllegalArgumentException("work must be positive: " + work);

		// Before a switch the total is unknown, so amounts are only checked for being positive,
		// not summed; e.g. with total 10, worked(6) then worked(5) throws at 11.
		if(totalWorkKnown) {
			workLogged += work;
			if(workLogged > totalWork)
				throw new IllegalStateException("Work logged (" + workLogged + ") exceeds total work " + totalWork);
		}
	}

	@Override
	public SubProgressObserver subTask(String name, long work) {
		if(state == State.FINISHED)
			throw new IllegalStateException(state.name());
		if(work <= 0)
			throw new IllegalArgumentException("work must be positive: " + work);

		if(totalWorkKnown) {
			workLogged += work;
			if(workLogged > totalWork)
				throw new IllegalStateException("Work expected to be logged (" + workLogged
						+ ") exceeds total work " + totalWork);
		}
		return ProgressObservers.createStrictNullObserver();
	}

	@Override
	public boolean isCancelled() {
		return false;
	}
}
