/*
 * Classifies every node and edge as SIDECHAIN, CYCLE or INTERRING and records the node path of
 * each fundamental cycle. First it peels side chains: nodes of degree 0 or 1, then, repeatedly,
 * nodes left with at most one neighbor that is not a side chain. If anything remains, each edge
 * outside the spanning forest closes a cycle, which is traced by walking both of its ends up the
 * forest until they meet. Whatever is still unclassified becomes INTERRING. All results are public
 * fields filled by the constructor.
 */
package com.beldetia.calculations.sc.graph;

import com.beldetia.calculations.sc.util.IntListSet;
import com.beldetia.calculations.sc.util.IntListSetBuilder;
import com.beldetia.calculations.sc.util.IntListSets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CycleClassifier implements Serializable {

    private static final Log LOG = LogFactory.getLog(CycleClassifier.class);

    public CycleClass[] edgeClasses;
    public CycleClass[] nodeClasses;
    public List<int[]> cycles;
    public IntListSet cyclicEdges;

    // ------------------------------------------------------------------------

    public CycleClassifier(final Connectivity conn) {
        // The default supplier builds a forest from the same connectivity, and only when cycles
        // remain after peeling.
        this(conn, () -> new SpanningForest(conn));
    }

    /**
     * @param spanningForestSupplier supplier of a spanning forest, only
     *                               requested when the graph is not made of
     *                               side chains alone.
     */
    public CycleClassifier(
            final Connectivity conn,
            final Supplier<SpanningForest> spanningForestSupplier
    ) {

        if (LOG.isDebugEnabled()) LOG.debug("Classify connectivity");

        final int nodeCount = conn.nodeCount();

        edgeClasses = new CycleClass[conn.edgeCount()];
        nodeClasses = new CycleClass[conn.nodeCount()];

        cycles = new ArrayList<>();

        // --- Collect side chain nodes ---
        final IntListSetBuilder sideChainNodes = IntListSets.buider();
        // Leaves and isolated nodes form the first round of side-chain nodes.
        final int[] firstRoundSidechainNodes = IntStream.range(0, nodeCount)
                .filter(n -> conn.neighborCount(n) <= 1)
                .toArray();
        sideChainNodes.addAll(firstRoundSidechainNodes);
        // The work list starts with the neighbors of the first round, with those nodes themselves
        // removed.
        final IntListSetBuilder nodesToVisit = IntListSets.buider().addAll(conn.neighborNodesAsBitSet(sideChainNodes)); 


        while (!nodesToVisit.isEmpty()) {
            final int currentNode = nodesToVisit.removeLast();

            // A node can be queued more than once; one that is already peeled is skipped.
            if (sideChainNodes.contains(currentNode)) {
                continue;
            }
            final IntListSet nonSidechainNeighbors = conn.neighborNodes(currentNode).without(sideChainNodes);

            // A node with two or more unpeeled neighbors sits on a ring or between rings and
            // stays; in chain 0-1-2 with node 2 on a ring, 0 is a leaf, 1 is then left with only
            // 2, and 2 keeps its two ring neighbors.
            if (nonSidechainNeighbors.size() > 1) {
                continue;
            }

            sideChainNodes.add(currentNode);
            // Its single remaining neighbor, if any, may now have become peelable and is checked
            // again.
            nodesToVisit.addAll(nonSidechainNeighbors);
        }

        // Every edge touching a side-chain node is a side chain, including the edge that attaches
        // the chain to a ring node.
        for (final int sideChainNode : sideChainNodes) {
            nodeClasses[sideChainNode] = CycleClass.SIDECHAIN;
            for (final int sidechainEdge : conn.connectedEdgeIndices(sideChainNode)) {
                edgeClasses[sidechainEdge] = CycleClass.SIDECHAIN;
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Side chain classification done");
            LOG.debug("  sideChanNodes: " + sideChainNodes.toString());
            LOG.debug("  nodeClasses:   " + Arrays.toString(nodeClasses));
            LOG.debug("  edgeClasses:   " + Arrays.toString(edgeClasses));
        }

        // When every node is peeled the graph has no cycle: all nodes and edges are SIDECHAIN,
        // cycles is empty and cyclicEdges stays null.
        if (sideChainNodes.size() == nodeCount) {
            return;
        }

        final SpanningForest sp = spanningForestSupplier.get();
        if (LOG.isDebugEnabled()) LOG.debug("Spanning forest\n" + sp.toDetailedString());

        for (final Connectivity.Edge edge : conn.edges()) {
            // Forest edges are skipped; each other edge closes one fundamental cycle through the
            // forest.
            if (sp.containsEdge(edge.n1(), edge.n2())) {
                continue;
            }

            if (LOG.isDebugEnabled()) LOG.debug("Walk from edge " + edge.toString());

            if (edgeClasses[edge.index()] == CycleClass.SIDECHAIN) {
                throw new IllegalStateException(); // sidechain was not cleaned correctly
            }

            final IntListSetBuilder newCycleNodes = IntListSets.buider();

            edgeClasses[edge.index()] = CycleClass.CYCLE;

            if (nodeClasses[edge.n1()] != CycleClass.SIDECHAIN && nodeClasses[edge.n2()] != CycleClass.SIDECHAIN) {
                // Both ends are part of the cycle
                nodeClasses[edge.n1()] = CycleClass.CYCLE;
                nodeClasses[edge.n2()] = CycleClass.CYCLE;
                newCycleNodes.add(edge.n1());
                newCycleNodes.add(edge.n2());

                // Both walkers stop when they meet
                int wn1 = edge.n1();
                int wn2 = edge.n2();
                // The walkers stop where the two forest paths meet, so the loop needs both ends of
                // the edge to lie in the same forest tree.
                while (wn1 != wn2) {
                    // Step the deeper walker towards the root
                    final int walkedNodeIndex;
                    final int walkedEdgeIndex;

                    if (sp.nodeIsDeeperThan(wn1, wn2)) {
                        walkedNodeIndex = sp.parentNodeIndex(wn1);
                        walkedEdgeIndex = sp.parentEdgeIndex(wn1);
                        // Nodes reached from n1 are added at the front and nodes reached from n2
                        // at the back, so the array follows the cycle from one side of the closing
                        // edge around to the other.
                        newCycleNodes.prepend(walkedNodeIndex);
                        wn1 = walkedNodeIndex;
                    } else {
                        walkedNodeIndex = sp.parentNodeIndex(wn2);
                        walkedEdgeIndex = sp.parentEdgeIndex(wn2);
                        newCycleNodes.append(walkedNodeIndex);
                        wn2 = walkedNodeIndex;
                    }

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("  Walked; wn1: " + wn1 + " wn2: " + wn2);
                        LOG.debug("          walkedNodeIndex: " + walkedNodeIndex);
                        LOG.debug("          walkedEdgeIndex: " + walkedEdgeIndex);
                    }

                    // Peeling must leave every cycle path free of side-chain nodes and edges;
                    // meeting one here throws.
                    if (edgeClasses[walkedEdgeIndex] == CycleClass.SIDECHAIN) {
                        throw new IllegalStateException();
                    }
                    if (nodeClasses[walkedNodeIndex] == CycleClass.SIDECHAIN) {
                        throw new IllegalStateException();
                    }

                    nodeClasses[walkedNodeIndex] = CycleClass.CYCLE;
                    edgeClasses[walkedEdgeIndex] = CycleClass.CYCLE;
                }
                // Each non-forest edge that gets here adds one node array, so the entries of
                // cycles match those edges in index order.
                cycles.add(newCycleNodes.toIntArray());
                continue;
            } else {
                throw new IllegalStateException(); // sidechain was not cleaned correctly
            }
        }

        // What is neither side chain nor on any fundamental cycle becomes INTERRING, for example
        // the nodes and edges of a path bridging two rings.
        for (int i = 0; i < nodeClasses.length; i++) {
            if (nodeClasses[i] == null) {
                nodeClasses[i] = CycleClass.INTERRING;
            }
        }
        for (int i = 0; i < edgeClasses.length; i++) {
            if (edgeClasses[i] == null) {
                edgeClasses[i] = CycleClass.INTERRING;
            }
        }
        // Indices of all edges lying on at least one fundamental cycle.
        cyclicEdges = IntListSets.arrayIndicesWhich(edgeClasses, e -> e == CycleClass.CYCLE);
    }

    // ========================================================================

    public boolean isCyclicNode(final int nodeIndex) {
        return nodeClasses[nodeIndex] == CycleClass.CYCLE;
    }

    // ========================================================================

    public String toDetailedString() {
        final StringBuilder ret = new StringBuilder();
        ret.append("Node classes: ").append(Arrays.toString(nodeClasses)).append("\n");
        ret.append("Edge classes: ").append(Arrays.toString(edgeClasses)).append("\n");
        ret.append("Cycles:\n");
        for (int i = 0; i < cycles.size(); i++) {
            ret.append("    ").append(i).append(": ").append(Arrays.toString(cycles.get(i))).append("\n");
        }
        return ret.toString();
    }

}
