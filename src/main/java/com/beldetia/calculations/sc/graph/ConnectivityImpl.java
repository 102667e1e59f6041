/*
 * Keeps a graph as plain int arrays: the endpoint lists are turned into arrays, ConnectionTables
 * derives the aligned adjacency rows, and per-node neighbor and edge sets are built once in the
 * constructor. The accessors hand out the internal arrays without copying. The cycle analysis is
 * built on the first cycles() call and reused after that.
 */
package com.beldetia.calculations.sc.graph;

import com.beldetia.calculations.sc.util.IntArrays;
import com.beldetia.calculations.sc.util.IntListSet;
import com.beldetia.calculations.sc.util.IntListSets;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.List;

/*package*/ final class ConnectivityImpl implements Connectivity, Serializable {

    static final long serialVersionUID = 0L;

    private final int[][] ctab;
    private final int[][] etab;
    private final int[] enode1;
    private final int[] enode2;
    private final IntListSet[] neighborNodes;
    private final IntListSet[] neighborEdges;

    /**
     * Built from this object on the first cycles() call and reused after that.
     */
    private Cycles cycles = null;

    ConnectivityImpl(final int nodes, final List<Integer> e1, final List<Integer> e2) {

        this.enode1 = IntArrays.toIntArray(e1);
        this.enode2 = IntArrays.toIntArray(e2);

        // Throws IllegalArgumentException for invalid endpoints, self-loops or repeated node
        // pairs, so no instance holds such edges.
        ConnectionTables tabs = ConnectionTables.tabsFromEdgeList(nodes, enode1, enode2);

        this.ctab = tabs.ctab;
        this.etab = tabs.etab;
        // One set per ctab and etab row; neighborNodes and connectedEdgeIndices return these
        // shared sets.
        this.neighborNodes = IntListSets.of(ctab);
        this.neighborEdges = IntListSets.of(etab);
    }

    ConnectivityImpl(final int nodes, final IntListSet e1, final IntListSet e2) {

        this.enode1 = e1.toIntArray();
        this.enode2 = e2.toIntArray();

        ConnectionTables tabs = ConnectionTables.tabsFromEdgeList(nodes, enode1, enode2);

        this.ctab = tabs.ctab;
        this.etab = tabs.etab;
        this.neighborNodes = IntListSets.of(ctab);
        this.neighborEdges = IntListSets.of(etab);
    }

    @Override
    public Cycles cycles() {
        if (cycles == null) {
            cycles = new CyclesImpl(this);
        }
        return cycles;
    }

    @Override
    public int nodeCount() {
        // The tables have one row per node, so this equals the count passed to the constructor,
        // including isolated nodes.
        return neighborNodes.length;
    }

    @Override
    public int edgeCount() {
        return enode1.length;
    }

    @Override
    public boolean isEmpty() {
        // Only the node count matters; a graph with nodes and no edges is not empty.
        return this.nodeCount() == 0;
    }

    @SuppressFBWarnings(value = "EI_EXPOSE_REP", justification = "For efficient traversal, API contract explicitly forbids modification")
    @Override
    public int[][] ctab() {
        return ctab;
    }

    @SuppressFBWarnings(value = "EI_EXPOSE_REP", justification = "For efficient traversal, API contract explicitly forbids modification")
    @Override
    public int[][] etab() {
        return etab;
    }

    @SuppressFBWarnings(value = "EI_EXPOSE_REP", justification = "For efficient traversal, API contract explicitly forbids modification")
    @Override
    public int[] eNode1() {
        return enode1;
    }

    @SuppressFBWarnings(value = "EI_EXPOSE_REP", justification = "For efficient traversal, API contract explicitly forbids modification")
    @Override
    public int[] eNode2() {
        return enode2;
    }

    @Override
    public int eNode1(final int edge) {
        return enode1[edge];
    }

    @Override
    public int eNode2(final int edge) {
        return enode2[edge];
    }

    @Override
    public int lookupEdge(final int node1, final int node2) {
        // The position of node2 in node1's neighbor set is used as the slot in node1's etab row;
        // -1 when node2 is not adjacent.
        final int i = neighborNodes[node1].indexOf(node2);
        return i < 0 ? -1 : etab[node1][i];
    }

    @Override
    public IntListSet neighborNodes(final int nodeIndex) {
        return neighborNodes[nodeIndex];
    }

    @Override
    public int neighborCount(final int nodeIndex) {
        // The degree is the length of the node's ctab row.
        return ctab[nodeIndex].length;
    }

    @Override
    public IntListSet connectedEdgeIndices(final int nodeIndex) {
        return neighborEdges[nodeIndex];
    }
}
