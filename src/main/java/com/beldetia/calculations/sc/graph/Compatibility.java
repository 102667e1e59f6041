package com.beldetia.calculations.sc.graph;

import java.io.Serializable;

/** 
 * Helper for aggregating graphs where the nodes/edges have types. This interface
 * would be implemented by the objects which have a the type details.
 */
public interface Compatibility extends Serializable {
    /**
     * Determine if two indices of aggregated graph are compatible
     * @param idx1
     * @param idx2
     */
    boolean isCompatible(int idx1, int idx2);
}
