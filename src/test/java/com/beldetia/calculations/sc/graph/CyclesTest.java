/*
 * Builds Connectivity graphs either from SMILES, through the lexer and token visitor, or from
 * explicit node and edge lists. It then checks the cycle classifier, the ring-system partition,
 * the node-to-system mapping and the spanning forest of a disconnected graph. Both graph helpers
 * are package-visible and are reused by VerySimpleMatcherTest.
 */
package com.beldetia.calculations.sc.graph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beldetia.calculations.sc.io.smi.lex.SmiLexer;
import com.beldetia.calculations.sc.io.smi.struc.SmiTokenVisitorImpl;

import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class CyclesTest {

    static Connectivity graph(String smiles) {
        SmiTokenVisitorImpl vis = new SmiTokenVisitorImpl();
        // Tokens are visited in SMILES order; build then yields the structure whose connectivity
        // is returned.
        SmiLexer.tokenize(smiles).forEach(f -> f.getToken().accept(vis));
        return vis.build().getConnectivity();
    }

    static Connectivity graph(int nodes, int... edges) {
        ConnectivityBuilder b = Connectivities.builder();
        b.setNodeCount(nodes);
        // edges holds pairs, so graph(3, 0, 1, 1, 2) adds 0-1 and 1-2; an odd length runs past the
        // array on the last index.
        for (int i = 0; i < edges.length; i += 2) {
            b.addEdge(edges[i], edges[i + 1]);
        }
        return b.build();
    }

    @Test
    void findsFusedRingSystemAndSideChain() {
        Cycles cycles = graph("Cc1ccc2ccccc2c1").cycles();
        // Naphthalene's two six-membered rings count as two cycles but one fused system; node 0,
        // the methyl, lies outside any ring and maps to system -1.
        assertEquals(2, cycles.cycleClassifier().cycles.size());
        assertEquals(CycleClass.SIDECHAIN, cycles.cycleClassifier().nodeClasses[0]);
        assertEquals(CycleClass.CYCLE, cycles.cycleClassifier().nodeClasses[1]);
        assertEquals(1, cycles.cycleSystems().cycleSystems.length);
        assertEquals(-1, cycles.nodeToCycleSystem()[0]);
    }

    @Test
    void findsBridgedRingSystem() {
        Cycles cycles = graph("C1CC2CCC1C2").cycles();
        // For this bicycle the classifier reports a 6- and a 5-membered cycle, and all seven atoms
        // fall into one system.
        assertEquals(List.of(6, 5), cycles.cycleClassifier().cycles.stream().map(c -> c.length).toList());
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6}, cycles.cycleSystems().cycleSystems[0]);
    }

    @Test
    void classifiesLinkBetweenRingsAsInterring() {
        Cycles cycles = graph("c1ccccc1-c1ccccc1").cycles();
        // Edge 6 is classed as the link between the rings; each ring's six atoms form its own
        // system, 0 and 1.
        assertEquals(CycleClass.INTERRING, cycles.cycleClassifier().edgeClasses[6]);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1}, cycles.nodeToCycleSystem());
    }

    @Test
    void spansEachComponentOfDisconnectedGraph() {
        SpanningForest forest = graph(6, 0, 1, 1, 2, 3, 4).spanningForest();
        assertEquals(3, forest.getComponentCount());
        // Nodes 0 to 2 and nodes 3 and 4 are joined by the edges; node 5 has none and forms a
        // component of its own.
        assertEquals(List.of(bits(0, 1, 2), bits(3, 4), bits(5)), forest.getComponentNodes());
        assertEquals(1, forest.parentNodeIndex(2));
        // Node 2's parent is 1, while asking for node 3's parent throws, so node 3 is treated as
        // having none.
        assertThrows(IllegalArgumentException.class, () -> forest.parentNodeIndex(3));
    }

    @Test
    void rejectsParallelEdges() {
        // Edges 0-1 and 1-0 join the same pair, so the builder rejects the second as parallel.
        assertThrows(IllegalArgumentException.class, () -> graph(2, 0, 1, 1, 0));
    }

    private static BitSet bits(int... b) {
        BitSet ret = new BitSet();
        for (int i : b) {
            ret.set(i);
        }
        return ret;
    }
}
