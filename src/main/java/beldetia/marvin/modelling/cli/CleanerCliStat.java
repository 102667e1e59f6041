package beldetia.marvin.modelling.cli;

import com.beldetia.calculations.common.TimerStatistics;

/**
 * Statistics of a {@link CleanerCli} run.
 */
public class CleanerCliStat {
    /** Timing of the processing; each cleaned or failed structure counts as one invocation. */
    public TimerStatistics timestatProcessing;

    /** Structures that could not be parsed or cleaned. */
    public long errorCount;

    /** Structures cleaned and written. */
    public long successCount;

    /** Structures processed (skipped ones not counted). */
    public long targetCount;
}
