package com.beldetia.calculations.sc.graph;

/** Basic cycle classes */
public enum CycleClass {
    /**
     * SIDECHAIN: a node or edge on a tree branch. CYCLE: on a ring found from a non-forest edge.
     * INTERRING: left over, for example on a link between rings.
     */
    SIDECHAIN, CYCLE, INTERRING
}
