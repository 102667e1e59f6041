/* Stand-in for the framework's CompositeInputProducer: joins several producers into one whose inputs are arrays of their inputs. */
package beldetia.util.concurrent.marvin;

import beldetia.util.concurrent.InputProducer;

import java.util.concurrent.ExecutionException;

/**
 * An input producer whose inputs are arrays holding the next input of each producer; it ends
 * when any of them ends.
 */
public class CompositeInputProducer implements InputProducer {

    /** The producers, in the order of the array elements. */
    protected InputProducer[] inputProducers = new InputProducer[0];

    public CompositeInputProducer() {
    }

    /**
     * @param inputProducers the producers
     */
    public void setInputProducers(InputProducer[] inputProducers) {
        this.inputProducers = inputProducers;
    }

    @Override
    public boolean hasNext() throws InterruptedException, ExecutionException {
        for (InputProducer p : inputProducers) {
            if (!p.hasNext()) {
                return false;
            }
        }
        return inputProducers.length > 0;
    }

    @Override
    public Object getNext() throws InterruptedException, ExecutionException {
        Object[] next = new Object[inputProducers.length];
        for (int i = 0; i < next.length; i++) {
            next[i] = inputProducers[i].getNext();
        }
        return next;
    }
}
