/*
 * Collects timing statistics for a calculation. Each worked amount and each subtask's declared
 * work is passed to a Timer, the first done call stops it, and getStatistics reads the result.
 * Cancellation is answered by the given CancelObserver.
 */
package com.beldetia.calculations.common;

/**
 * A {@link SubProgressObserver} implementation which collects statistics about it's use.
 *
 */
public class StatPO implements SubProgressObserver {

	private final Timer timer;
	private long totalWork = -1;
	private boolean done = false;
	private final CancelObserver canceller;

	public StatPO(String name) {
		timer = new Timer(name);
		canceller = ProgressObservers.noCanceller();
	}

	public StatPO(String name, CancelObserver canceller) {
		timer = new Timer(name);
		this.canceller = canceller;
	}

	@Override
	public void done() {
		// Later done calls return early, so the timer is stopped only once.
		if(done)
			return;
		done = true;
		timer.stop();
	}

	@Override
	public void switchToDeterminate(long totalWork) {
		if(this.totalWork != -1)
			throw new IllegalStateException("Already switched to determinate.");

		this.totalWork = totalWork;
	}

	@Override
	public void workUnit(String workUnit) {
	}

	@Override
	public void worked(long work) {
		timer.invoke(work);
	}

	@Override
	public SubProgressObserver subTask(String name, long work) {
		timer.invoke(work);
		// The subtask's work is charged to this timer in advance; the returned child records
		// nothing and only shares the canceller.
		return ProgressObservers.nullProgressObserver(canceller);
	}

	@Override
	public boolean isCancelled() {
		return canceller.isCancelled();
	}

	public TimerStatistics getStatistics() {
		return timer.getStatistics();
	}

}
