/* Stand-in for the framework's WorkUnitFactory: creates the work units of the worker threads. */
package beldetia.util.concurrent;

/**
 * Creates work units, one for each worker thread.
 */
public interface WorkUnitFactory {

    /**
     * @return a new work unit
     * @throws Exception if it cannot be created
     */
    WorkUnit createWorkUnit() throws Exception;
}
