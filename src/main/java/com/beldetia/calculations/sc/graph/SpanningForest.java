package com.beldetia.calculations.sc.graph;

import com.beldetia.calculations.sc.util.IntListSetBuilder;
import com.beldetia.calculations.sc.util.IntListSets;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * A spanning forest is a set (forest) with a single vertex from each component
 * in the original graph where that vertex serves as the root of the tree in the
 * forest.
 * <br><br>
 * Breadth first algorithm was implemented and the forest structure saved as array
 * structures; parent node index, parent edge index and depth were recorded for
 * each node.
 */
public final class SpanningForest
        implements Serializable
{
    private final int[] rootNodes;
    private final int[] parentNodes;
    private final int[] parentEdges;
    private final int[] depth;
    private final int[] fragmentIndex;

    /**
     * Returns true, if the specified edge is part of the spanning forest.
     *
     * @param n1 first node index
     * @param n2 second node index
     * @return is the specified edge is part of the spanning forest
     */
    public boolean containsEdge(final int n1, final int n2)
    {
        // True when either node is the forest parent of the other. Roots have parent -1, so a
        // valid node index never matches them.
        return this.parentNodes[n1] == n2 || this.parentNodes[n2] == n1;
    }

    /**
     * Returns true, if the first specified node is deeper in the tree than the
     * second specified node.
     *
     * @param firstNodeIndex first node
     * @param secondNodeIndex second node
     * @return true, if the first is deeper than the second node
     */
    public boolean nodeIsDeeperThan(final int firstNodeIndex, final int secondNodeIndex)
            throws IllegalArgumentException
    {
        // Depths are measured from each component's own root, so they are only compared within one
        // component.
        if (this.fragmentIndex[firstNodeIndex] != this.fragmentIndex[secondNodeIndex])
        {
            throw new IllegalArgumentException("Different fragments");
        }
        return this.depth[firstNodeIndex] > this.depth[secondNodeIndex];
    }

    /**
     * Returns the parent node index of the given node. If this is a root node,
     * an exception throws.
     *
     * @param nodeIndex node index
     * @return parent node index
     */
    public int parentNodeIndex(final int nodeIndex)
            throws IllegalArgumentException
    {
        if (this.parentNodes[nodeIndex] < 0)
        {
            throw new IllegalArgumentException("Given node is a root");
        }
        return this.parentNodes[nodeIndex];
    }

    /**
     * Returns the parent edge index of the given node. If this is a root node,
     * an exception throws.
     *
     * @param nodeIndex node index
     * @return parent edge index
     */
    public int parentEdgeIndex(final int nodeIndex)
            throws IllegalArgumentException
    {
        if (this.parentEdges[nodeIndex] < 0)
        {
            throw new IllegalArgumentException("Given node is a root");
        }
        return this.parentEdges[nodeIndex];
    }

    public SpanningForest(final Connectivity connectivity)
    {
        // An empty graph is rejected because the forest needs at least one root.
        if (connectivity.isEmpty())
        {
            throw new IllegalArgumentException("Empty connectivity");
        }

        final int[][] ctab = connectivity.ctab();
        final int[][] etab = connectivity.etab();
        final int nodeCount = ctab.length;
        final IntListSetBuilder roots = IntListSets.buider();
        final BitSet traversed = new BitSet(nodeCount);
        int traversedCount = 0;
        this.depth = new int[nodeCount];
        this.parentEdges = new int[nodeCount];
        this.parentNodes = new int[nodeCount];
        this.fragmentIndex = new int[nodeCount];
        // MAX_VALUE marks a node with no depth yet, so the first visit always passes the depth
        // test below.
        Arrays.fill(this.depth, Integer.MAX_VALUE);
        Arrays.fill(this.parentNodes, -1);
        Arrays.fill(this.parentEdges, -1);

        BitSet nextToTraverse = new BitSet();
        while (traversedCount < nodeCount)
        {
            final BitSet toTraverse = nextToTraverse;
            nextToTraverse = new BitSet();
            // An empty frontier means the last component is finished; the lowest unvisited node
            // becomes the next root. Root 0 therefore always starts component 0.
            if (toTraverse.isEmpty())
            {
                final int newRoot = traversed.nextClearBit(0);
                roots.add(newRoot);
                toTraverse.set(newRoot);
                this.fragmentIndex[newRoot] = roots.size() - 1;
                this.depth[newRoot] = 0;
            }

            // Processes one breadth-first level: nodes found here go to nextToTraverse, the next
            // level.
            for (; !toTraverse.isEmpty(); )
            {
                final int currentNode = toTraverse.nextSetBit(0);
                toTraverse.clear(currentNode);
                traversed.set(currentNode);
                traversedCount++;
                final int[] neighborNodes = ctab[currentNode];
                final int[] neighborEdges = etab[currentNode];
                final int neighborDepth = this.depth[currentNode] + 1;
                for (int neighborIndex = 0; neighborIndex < neighborNodes.length; neighborIndex++)
                {
                    final int neighborNode = neighborNodes[neighborIndex];
                    // Visited nodes are skipped, so edges back to them do not enter the forest.
                    if (traversed.get(neighborNode))
                    {
                        continue;
                    }
                    // A node two parents reach at the same depth is overwritten by the later one.
                    // Node order, from nextSetBit, decides which parent wins.
                    if (neighborDepth <= this.depth[neighborNode])
                    {
                        nextToTraverse.set(neighborNode);
                        this.fragmentIndex[neighborNode] = roots.size() - 1;
                        this.parentNodes[neighborNode] = currentNode;
                        this.parentEdges[neighborNode] = neighborEdges[neighborIndex];
                        this.depth[neighborNode] = this.depth[currentNode] + 1;
                    }
                }
            }
        }
        this.rootNodes = roots.toIntArray();
    }

    public int getComponentCount()
    {
        return this.rootNodes.length;
    }

    /**
     * The length of the returned list is the component count. Each element is a
     * BitSet containing the node indices belonging to the given component index.
     *
     * @return component atoms
     */
    public List<BitSet> getComponentNodes()
    {
        // With one component every node belongs to it, so the full range is set directly without
        // reading fragmentIndex.
        if (getComponentCount() == 1)
        {
            BitSet b = new BitSet(this.fragmentIndex.length);
            b.set(0, this.fragmentIndex.length);
            return ImmutableList.of(b);
        }
        List<BitSet> ret = new ArrayList<>();
        for (int i = 0; i < getComponentCount(); i++)
        {
            ret.add(new BitSet());
        }
        for (int i = 0; i < this.fragmentIndex.length; i++)
        {
            // fragmentIndex values run from 0 to count-1, matching the list positions filled
            // above.
            ret.get(this.fragmentIndex[i]).set(i);
        }
        return ret;
    }

    public String toDetailedString()
    {
        StringBuilder ret = new StringBuilder();
        ret
                .append("parentNodes:   ").append(Arrays.toString(this.parentNodes)).append('\n')
                .append("parentEdges:   ").append(Arrays.toString(this.parentEdges)).append('\n')
                .append("depth:         ").append(Arrays.toString(this.depth)).append('\n')
                .append("rootNodes:     ").append(Arrays.toString(this.rootNodes)).append('\n')
                .append("fragmentIndex: ").append(Arrays.toString(this.fragmentIndex)).append('\n');
        return ret.toString();
    }
}
