/*
 * Exposes a graph's spanning forest, cycle classifier, cycle systems and a per-node cycle-system
 * index array.
 */
package com.beldetia.calculations.sc.graph;

import java.io.Serializable;

public interface Cycles extends Serializable {
    
    SpanningForest spanningForest();

    CycleClassifier cycleClassifier();

    CycleSystems cycleSystems();

    int[] nodeToCycleSystem();
}
