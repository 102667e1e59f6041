/* Stand-in for the framework's TrainingModel: a model that turns one training item into its descriptor vector. */
package beldetia.calculations.training;

/**
 * Gives the descriptors a training item is learnt by.
 *
 * @param <T> the type of the training item
 */
public interface TrainingModel<T> {

    /**
     * @param data the training item
     * @param forceData whether a descriptor vector is to be given even where a part of it cannot be computed
     * @return the descriptors of the item
     */
    double[] getDescriptors(T data, boolean forceData);
}
