/* Stand-in for the framework's LogPTrainerFactory: creates the logP trainer stand-in. */
package beldetia.calculations.training.logp;

/**
 * Creates logP trainers.
 */
public final class LogPTrainerFactory {

    private LogPTrainerFactory() {
    }

    /**
     * @return a new trainer with no molecules
     */
    public static LogPTrainer createLogPTrainer() {
        return new LogPTrainer();
    }
}
