/*
 * An immutable undirected edge that records its index and two endpoint node indices. otherNode
 * steps from one endpoint to the other. Equality needs the same index and the same endpoint pair
 * in either order, and hashCode uses the sum and distance of the endpoints so that swapped pairs
 * hash alike.
 */
package com.beldetia.calculations.sc.graph;

import java.io.Serializable;
import java.util.Arrays;

final class EdgeImpl
        implements Connectivity.Edge, Serializable
{
    private final int i;
    private final int n1;
    private final int n2;

    EdgeImpl(final int i, final int n1, final int n2)
    {
        this.i = i;
        this.n1 = n1;
        this.n2 = n2;
    }

    @Override
    public int n1()
    {
        return this.n1;
    }

    @Override
    public int n2()
    {
        return this.n2;
    }

    @Override
    public int otherNode(final int node)
    {
        // If both endpoints are the same node, this first branch matches and returns that node.
        if (node == this.n1)
        {
            return this.n2;
        }
        else if (node == this.n2)
        {
            return this.n1;
        }
        else
        {
            throw new IllegalArgumentException("Node " + node + " is not part of this edge " + this.toString());
        }
    }

    @Override
    public String toString()
    {
        return "Edge #" + this.i + ": " + this.n1 + " - " + this.n2;
    }

    @Override
    public int[] nodes()
    {
        return new int[]{this.n1, this.n2};
    }

    @Override
    public int index()
    {
        return this.i;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof Connectivity.Edge))
        {
            return false;
        }
        Connectivity.Edge e = ((Connectivity.Edge)obj);
        if (e.index() != this.index())
        {
            return false;
        }
        // Endpoints are compared as an unordered pair, so any Connectivity.Edge with the same
        // index and nodes (3,5) or (5,3) counts as equal.
        if (e.n1() == this.n1 && e.n2() == this.n2)
        {
            return true;
        }
        if (e.n1() == this.n2 && e.n2() == this.n1)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Both (3,5) and (5,3) hash the values {i, 8, 2}, which keeps the hash consistent with the
        // order-free equals.
        return Arrays.hashCode(new int[]{this.i, this.n1 + this.n2, Math.abs(this.n1 - this.n2)});
    }
}
