/*
 * Collects edges as two parallel endpoint lists, checking each against the node count set so far,
 * and hands both lists to ConnectivityImpl on build, where self-loops and repeated pairs are
 * rejected. The node count starts at 0, so setNodeCount must come before any addEdge.
 */
package com.beldetia.calculations.sc.graph;

import java.util.ArrayList;
import java.util.List;

final class ConnectivityBuilderImpl implements ConnectivityBuilder {

    private int nodecount = 0;
    /**
     * Highest endpoint added so far; -1 while no edge exists, so any non-negative count is
     * accepted.
     */
    private int maxn = -1;
    private List<Integer> n1 = new ArrayList<>(50);
    private List<Integer> n2 = new ArrayList<>(50);

    @Override
    public void setNodeCount(final int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Invalid node count: " + n);
        }
        // The count may not fall to or below an endpoint already used: after edge (0,4),
        // setNodeCount(4) throws and 5 is accepted.
        if (n <= maxn) {
            throw new IllegalArgumentException("Invalid node count: " + n + ", maxn: " + maxn);
        }
        nodecount = n;
    }

    @Override
    public void addEdge(final int n1, final int n2) {
        if (n1 < 0 || n2 < 0 || n1 >= nodecount || n2 >= nodecount) {
            throw new IllegalArgumentException("Invalid edge: n1: " + n1 + ", n2: " + n2);
        }
        if (n1 > this.maxn) {
            this.maxn = n1;
        }
        if (n2 > this.maxn) {
            this.maxn = n2;
        }
        this.n1.add(n1);
        this.n2.add(n2);
    }

    @Override
    public Connectivity build() {
        return new ConnectivityImpl(nodecount, n1, n2);
    }
}
