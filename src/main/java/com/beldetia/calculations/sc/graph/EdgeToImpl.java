/*
 * An immutable pair of an edge index and the node reached through that edge. Equality accepts any
 * Connectivity.EdgeTo with the same index and target node, and the hash is built from the same two
 * values.
 */
package com.beldetia.calculations.sc.graph;

import java.io.Serializable;
import java.util.Arrays;

final class EdgeToImpl
        implements Connectivity.EdgeTo, Serializable
{
    private final int edgeIndex;
    private final int targetNodeIndex;

    EdgeToImpl(final int edgeIndex, final int targetNodeIndex)
    {
        this.edgeIndex = edgeIndex;
        this.targetNodeIndex = targetNodeIndex;
    }

    @Override
    public int node()
    {
        return this.targetNodeIndex;
    }

    @Override
    public String toString()
    {
        return "Edge  #" + this.edgeIndex + " to node: " + this.targetNodeIndex;
    }

    @Override
    public int index()
    {
        return this.edgeIndex;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof Connectivity.EdgeTo))
        {
            return false;
        }
        Connectivity.EdgeTo e = ((Connectivity.EdgeTo)obj);
        // Unlike EdgeImpl there is only one node to compare, so the same edge index with a
        // different target node is not equal.
        if (e.index() != this.index())
        {
            return false;
        }
        if (e.node() == this.targetNodeIndex)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the two fields that equals compares, which keeps the two methods
        // consistent.
        return Arrays.hashCode(new int[]{this.edgeIndex, this.targetNodeIndex});
    }
}
