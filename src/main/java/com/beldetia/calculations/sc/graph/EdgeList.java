/*
 * Holds a node count and two parallel endpoint arrays, where edge k joins eNode1[k] and eNode2[k];
 * the constructor stores the given arrays without copying them.
 */
package com.beldetia.calculations.sc.graph;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class EdgeList
{
    public final int nodeCount;
    public final int[] eNode1;
    public final int[] eNode2;

    @SuppressFBWarnings(
            value = "EI_EXPOSE_REP2",
            justification = "API contract allows the exposure of internal representation for performance reasons")
    public EdgeList(int nodeCount, int[] eNode1, final int[] eNode2)
    {
        this.nodeCount = nodeCount;
        this.eNode1 = eNode1;
        this.eNode2 = eNode2;
    }
}
