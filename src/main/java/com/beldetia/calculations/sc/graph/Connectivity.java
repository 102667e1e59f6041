/*
 * Contract for an undirected graph whose nodes and edges are numbered from zero, with edge i
 * joining eNode1[i] and eNode2[i]. Implementations supply the primitives: adjacency rows (ctab),
 * aligned edge rows (etab), endpoint arrays and per-node neighbor sets. The default methods build
 * set-level queries on top of these, such as neighborhoods of node groups, edges leaving a group
 * and copies with edges removed. The spanning forest is taken from the cycle data rather than
 * computed here.
 */
package com.beldetia.calculations.sc.graph;

import com.beldetia.calculations.sc.util.IntListSet;
import com.beldetia.calculations.sc.util.IntListSetBuilder;
import com.beldetia.calculations.sc.util.IntListSets;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
* Represents a connectivity of a graph.
* */
public interface Connectivity extends Serializable {

    boolean isEmpty();

    int nodeCount();
    int edgeCount();

    int[][] ctab();
    int[][] etab();
    int[] eNode1();
    int[] eNode2();
    int eNode1(int edge);
    int eNode2(int edge);
    int lookupEdge(int node1, int node2);
    IntListSet neighborNodes(int nodeIndex);
    int neighborCount(int nodeIndex);
    public IntListSet connectedEdgeIndices(int nodeIndex);
    Cycles cycles();
    default SpanningForest spanningForest() {
        return cycles().spanningForest();
    }

    /**
     * Adds the etab row of each given node to one builder, so an edge joining two of the given
     * nodes is offered twice.
     */
    default IntListSet connectedEdgeIndices(final int[] nodeIndices) {
        final int[][] etab = etab();
        final IntListSetBuilder ret = IntListSets.buider();
        for (final int i : nodeIndices) {
            ret.addAll(etab[i]);
        }
        return ret.build();
    }

    default IntListSet connectedEdgeIndices(final IntListSet nodeIndices) {
        final int[][] etab = etab();
        final IntListSetBuilder ret = IntListSets.buider();
        for (final int i : nodeIndices) {
            ret.addAll(etab[i]);
        }
        return ret.build();
    }

    /**
     * A single node returns its stored neighbor set directly; for several nodes the ctab rows are
     * merged without removing the inputs, so for nodes {0,1} joined by an edge the result contains
     * 0 and 1.
     */
    default IntListSet connectedNodes(final IntListSet nodeIndices) {
        if (nodeIndices.size() == 1) {
            return neighborNodes(nodeIndices.get(0));
        }
        final int[][] ctab = ctab();
        final IntListSetBuilder ret = IntListSets.buider();
        for (final int i : nodeIndices) {
            ret.addAll(ctab[i]);
        }
        return ret.build();
    }

    default IntListSet connectedNodes(final int[] nodeIndices) {
        if (nodeIndices.length == 1) {
            return neighborNodes(nodeIndices[0]);
        }
        final int[][] ctab = ctab();
        final IntListSetBuilder ret = IntListSets.buider();
        for (final int i : nodeIndices) {
            ret.addAll(ctab[i]);
        }
        return ret.build();
    }

    /**
     * Captures the edge count and endpoint arrays once, then yields a new Edge for each index in
     * ascending order until the count is reached.
     */
    default Iterator<Connectivity.Edge> iterateEdges() {
        final int edgeCount = edgeCount();
        final int[] eNode1 = eNode1();
        final int[] eNode2 = eNode2();
        return new AbstractIterator<Connectivity.Edge>() {

            private int i = 0;

            @Override
            protected Connectivity.Edge computeNext() {
                if (i >= edgeCount) {
                    return endOfData();
                } else {
                    final int ei = i;
                    i++;
                    return new EdgeImpl(ei, eNode1[ei], eNode2[ei]);
                }
            }
        };
    }

    /**
     * Returns a lambda, so each for-each loop gets a fresh iterator starting at edge 0.
     */
    default Iterable<Connectivity.Edge> edges() {
        return () -> iterateEdges();
    }

    public interface Edge extends Serializable {
        int n1();
        int n2();
        int otherNode(int node);
        int index();
        int[] nodes();
    }

    public interface EdgeTo extends Serializable {
        int node();
        int index();
    }

    default IntListSet neighborNodes(final int[] nodes) {
        if (nodes.length == 1) {
            return neighborNodes(nodes[0]);
        }
        return neighborNodes(IntListSets.of(nodes));
    }

    /**
     * Neighbors of the given nodes, excluding the given nodes themselves.
     */
    default BitSet neighborNodesAsBitSet(final IntListSet nodes) {
        final BitSet ret = new BitSet();
        for (final int n : nodes) {
            neighborNodes(n).orTo(ret);
        }
        // Clearing the given nodes after the union also drops inputs that are neighbors of other
        // inputs; for nodes {0,1} with edges 0-1 and 1-2 the union {0,1,2} becomes {2}.
        nodes.andNotTo(ret);
        return ret;
    }

    /**
     * Rebuilds with the same node count and re-adds the kept edges in their old order, so later
     * edges are renumbered: removing edge 1 of three makes old edge 2 the new edge 1.
     */
    default Connectivity removeEdges(final IntListSet edgesToRemove) {
        final ConnectivityBuilder ret = Connectivities.builder();
        ret.setNodeCount(nodeCount());
        final int edgeCount = edgeCount();
        final int[] n1 = eNode1();
        final int[] n2 = eNode2();
        for (int i = 0; i < edgeCount; i++) {
            if (!edgesToRemove.contains(i)) {
                ret.addEdge(n1[i], n2[i]);
            }
        }
        return ret.build();
    }

    default IntListSet neighborNodes(final IntListSet nodes) {
        return IntListSets.of(neighborNodesAsBitSet(nodes));
    }

    /**
     * Pairs each neighbor with its connecting edge by walking the aligned ctab and etab rows
     * together.
     */
    default List<EdgeTo> edgesToNeighbors(final int nodeIndex) {
        final ImmutableList.Builder<EdgeTo> ret = ImmutableList.builder();
        final int[] n = ctab()[nodeIndex];
        final int[] e = etab()[nodeIndex];
        for (int i = 0; i < n.length; i++) {
            ret.add(new EdgeToImpl(e[i], n[i]));
        }
        return ret.build();
    }

    default List<EdgeTo> edgesToNeighbors(final int[] nodeIndices) {
        return edgesToNeighbors(IntListSets.of(nodeIndices));
    }

    /**
     * Scans every edge and keeps only those with exactly one end in the set, reporting the end
     * outside it; the cost is one membership test per endpoint per edge.
     */
    default List<EdgeTo> edgesToNeighbors(final IntListSet nodeIndices) {
        final ImmutableList.Builder<EdgeTo> ret = ImmutableList.builder();
        final int[] e1 = eNode1();
        final int[] e2 = eNode2();
        for (int i = 0; i < e1.length; i++) {
            final boolean e1c = nodeIndices.contains(e1[i]);
            final boolean e2c = nodeIndices.contains(e2[i]);
            // exactly one end inside the node set
            if ((!e1c || !e2c) && (e1c || e2c)) {
                ret.add(new EdgeToImpl(i, e1c ? e2[i] : e1[i]));
            }
        }
        return ret.build();
    }

    default IntListSet edgeIndicesToNeighbors(final int[] nodeIndices) {
        return edgeIndicesToNeighbors(IntListSets.of(nodeIndices));
    }

    /**
     * Uses the same one-end-inside rule as edgesToNeighbors but collects only the edge indices.
     */
    default IntListSet edgeIndicesToNeighbors(final IntListSet nodeIndices) {
        final IntListSetBuilder ret = IntListSets.buider();
        final int[] e1 = eNode1();
        final int[] e2 = eNode2();
        for (int i = 0; i < e1.length; i++) {
            final boolean e1c = nodeIndices.contains(e1[i]);
            final boolean e2c = nodeIndices.contains(e2[i]);
            if ((!e1c || !e2c) && (e1c || e2c)) {
                ret.add(i);
            }
        }
        return ret.build();
    }


}
