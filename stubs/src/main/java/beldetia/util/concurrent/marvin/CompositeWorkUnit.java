/* Stand-in for the framework's CompositeWorkUnit: runs several work units on the elements of an array input. */
package beldetia.util.concurrent.marvin;

import beldetia.util.concurrent.WorkUnit;

import java.util.concurrent.ExecutionException;

/**
 * A work unit made of work units: the i-th gets the i-th element of the input array, and the
 * result is the array of their results.
 */
public class CompositeWorkUnit implements WorkUnit {

    /** The work units, in the order of the input and result elements. */
    protected WorkUnit[] workUnits;

    /**
     * @param workUnits the work units
     */
    public CompositeWorkUnit(WorkUnit[] workUnits) {
        this.workUnits = workUnits;
    }

    @Override
    public void setInput(Object input) throws ExecutionException {
        Object[] inputs = (Object[]) input;
        for (int i = 0; i < workUnits.length; i++) {
            workUnits[i].setInput(inputs[i]);
        }
    }

    @Override
    public Object call() throws Exception {
        Object[] results = new Object[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            results[i] = workUnits[i].call();
        }
        return results;
    }
}
