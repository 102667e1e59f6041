/*
 * Builds per-node adjacency tables from two parallel arrays of edge endpoints, where edge i joins
 * e1[i] and e2[i]. A first pass checks every edge and counts node degrees, rows of exact size are
 * then allocated, and a second pass writes each edge into the rows of both its ends in edge order.
 * A last pass rejects any node that lists the same neighbor twice. The result pairs ctab[n], the
 * neighbor nodes, with etab[n], the edge indices, slot by slot.
 */
package com.beldetia.calculations.sc.graph;

import com.beldetia.calculations.sc.util.IntArrays;

import java.util.Arrays;

/*package*/ final class ConnectionTables {
    public final int[][] ctab;
    public final int[][] etab;

    public ConnectionTables(int[][] ctab, int[][] etab) {
        this.ctab = ctab;
        this.etab = etab;
    }

    public static ConnectionTables tabsFromEdgeList(int nodes, int[] e1, int[] e2) {
        if (nodes < 0) {
            throw new IllegalArgumentException("Invalid node count: " + nodes);
        }
        if (e1.length != e2.length) {
            throw new IllegalArgumentException("Edge list size mismatch. e1: " + e1.length + ", e2: " + e2.length);
        }

        int[] degrees = new int[nodes];
        for (int i = 0; i < e1.length; i++) {
            // Rejects endpoints outside 0..nodes-1 and self-loops, so every degree counted below
            // is a real slot to fill.
            if (e1[i] < 0 || e2[i] < 0 || e1[i] >= nodes || e2[i] >= nodes || e1[i] == e2[i]) {
                throw new IllegalArgumentException(
                        "Inconsistent edge lists. nodes: " + nodes + ", e1: " + Arrays.toString(e1) +
                        ", e2: " + Arrays.toString(e2)
                );
            }
            degrees[e1[i]]++;
            degrees[e2[i]]++;
        }

        int[][] ctab = new int[nodes][];
        int[][] etab = new int[nodes][];
        // Per-node write cursor; after the fill pass reti[n] equals degrees[n], so every slot is
        // written.
        int[] reti = new int[nodes];
        for (int i = 0; i < nodes; i++) {
            ctab[i] = new int[degrees[i]];
            etab[i] = new int[degrees[i]];
        }

        for (int i = 0; i < e1.length; i++) {
            final int en1 = e1[i];
            final int en2 = e2[i];
            // Both tables use the same slot, so ctab[n][k] is reached from n through edge
            // etab[n][k]; for edges (0,1),(1,2) node 1 gets ctab [0,2] and etab [0,1].
            ctab[en1][reti[en1]] = en2;
            etab[en1][reti[en1]] = i;
            ctab[en2][reti[en2]] = en1;
            etab[en2][reti[en2]] = i;
            reti[en1]++;
            reti[en2]++;
        }

        // A neighbor repeated in a row means two edges join the same pair of nodes, which is
        // rejected the same way as an invalid endpoint.
        for (int[] ci : ctab) {
            if (IntArrays.containsDuplicate(ci)) {
                throw new IllegalArgumentException(
                        "Inconsistent edge lists. nodes: " + nodes + ", e1: " + Arrays.toString(e1) +
                        ", e2: " + Arrays.toString(e2)
                );
            }
        }

        return new ConnectionTables(ctab, etab);
    }

}
