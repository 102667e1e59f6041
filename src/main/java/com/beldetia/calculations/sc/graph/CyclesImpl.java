/*
 * Derives a graph's cycle structures from one Connectivity. Each getter builds its result on the
 * first call and caches it in a field. Later stages call the earlier getters, so the forest, the
 * classifier and the cycle systems are built in that order, only as needed.
 */
package com.beldetia.calculations.sc.graph;

public final class CyclesImpl implements Cycles {

    //------------------------------ Fields ------------------------------------

    private final Connectivity connectivity;

    private SpanningForest spanningForest = null;

    private CycleClassifier cycleClassifier = null;

    private CycleSystems cycleSystems = null;

    //------------------------------ Constructors ------------------------------

    public CyclesImpl(Connectivity connectivity) {
        this.connectivity = connectivity;
    }

    //------------------------------ Other codes -------------------------------

    @Override
    public SpanningForest spanningForest() {
        if (spanningForest==null) {
            spanningForest = new SpanningForest(connectivity);
        }
        return spanningForest;
    }

    @Override
    public CycleClassifier cycleClassifier() {
        if (cycleClassifier==null) {
            // Passes a supplier instead of the forest, so the forest is built only when that
            // supplier is invoked.
            cycleClassifier = new CycleClassifier(connectivity, () -> spanningForest());
        }
        return cycleClassifier;
    }

    @Override
    public CycleSystems cycleSystems() {
        if (cycleSystems==null) {
            // Calling cycleClassifier() here builds the classifier first if it is still null.
            cycleSystems = new CycleSystems(connectivity.nodeCount(), cycleClassifier().cycles);
        }
        return cycleSystems;
    }

    @Override
    public int[] nodeToCycleSystem() {
        return cycleSystems().nodeToCycleSystem;
    }

}
