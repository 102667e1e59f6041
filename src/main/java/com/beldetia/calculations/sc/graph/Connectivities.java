/*
 * Static entry points for the graph package: creating edge values and builders, and rendering a
 * connectivity as text for logs and debugging.
 */
package com.beldetia.calculations.sc.graph;

import java.util.Arrays;

public final class Connectivities {

    private Connectivities() {}

    public static Connectivity.Edge edge(int i, int n1, int n2) {
        return new EdgeImpl(i, n1, n2);
    }

    public static ConnectivityBuilder builder() {
        return new ConnectivityBuilderImpl();
    }

    /**
     * Shows only the two endpoint arrays, which are enough to rebuild the graph through a builder.
     */
    public static String toCompactString(final Connectivity conn) {
        final StringBuilder b = new StringBuilder();
        b.append("eNode1: ").append(Arrays.toString(conn.eNode1())).append(" eNode2: ").append(Arrays.toString(conn.eNode2()));
        return b.toString();
    }

    /**
     * Adds the node and edge counts and one line per node with its aligned ctab and etab rows, so
     * each neighbor can be matched to its edge by position.
     */
    public static String toDetailedString(final Connectivity conn) {
        final StringBuilder b = new StringBuilder();
        b.append("Nodes: ").append(conn.nodeCount()).append(" Edges: ").append(conn.edgeCount()).append("\n");
        b.append("eNode1: ").append(Arrays.toString(conn.eNode1())).append("\n");
        b.append("eNode2: ").append(Arrays.toString(conn.eNode2())).append("\n");
        b.append("ctabs/etabs:\n");
        for (int i = 0; i < conn.nodeCount(); i++) {
            b.append("    Node ").append(i).append(" ctab: ").append(Arrays.toString(conn.ctab()[i])).
                    append(" etab: ").append(Arrays.toString(conn.etab()[i])).append("\n");
        }
        return b.toString();
    }

}
