/*
 * Declares a builder that takes a node count and edges and produces a Connectivity.
 */
package com.beldetia.calculations.sc.graph;

public interface ConnectivityBuilder {

    void setNodeCount(int nodeCount);

    void addEdge(int n1, int n2);

    Connectivity build();
}
