/*
 * Builds a graph view of a molecule, with atoms as nodes and bonds as edges. The constructor takes
 * the molecule's neighbor table and fills a parallel edge table, so that etab[a][k] holds the bond
 * joining atom a to its neighbor ctab[a][k]. It also records each bond's two endpoint atoms and
 * builds per-atom sets of neighbors and of attached bonds. Cycle data is built lazily and cached.
 * Array accessors return the stored arrays, not copies.
 */
package com.beldetia.calculations.sc.util;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.sc.graph.Connectivity;
import com.beldetia.calculations.sc.graph.Cycles;
import com.beldetia.calculations.sc.graph.CyclesImpl;

import java.io.Serializable;
import java.util.Arrays;

class MoleculeConnectivity
	implements Connectivity, Serializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * Linear search that returns the first position of v, or -1 when v is absent.
	 */
	private static int indexOf(final int[] a, final int v) {
		for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
		return -1;
	}
	
	private final int[][] ctab;
	private final int[][] etab;
	private final int[] enode1;
	private final int[] enode2;
	private final IntListSet[] neighborNodes;
	private final IntListSet[] neighborEdges;
	
	private Cycles cycles = null;
	
	MoleculeConnectivity(final Molecule m) {
		this.ctab = m.getCtab();
		this.etab = new int[ctab.length][];
		this.neighborNodes = new IntListSet[ctab.length];
		for (int i = 0; i < ctab.length; i++) {
			etab[i] = new int[ctab[i].length];
			Arrays.fill(etab[i], -1);
			neighborNodes[i] = IntListSets.of(ctab[i]);
		}
		enode1 = new int[m.getBondCount()];
		enode2 = new int[m.getBondCount()];
		// store each bond index in the etab slot matching the neighbor's position in ctab
		for (int i = 0; i < m.getBondCount(); i++) {
			final MolBond b = m.getBond(i);
			final int a1 = m.indexOf(b.getAtom1());
			final int a2 = m.indexOf(b.getAtom2());
			final int a1n = indexOf(this.ctab[a1], a2);
			final int a2n = indexOf(this.ctab[a2], a1);
			this.enode1[i] = a1;
			this.enode2[i] = a2;
			// A slot that is already filled means an earlier bond claimed this atom pair, so the
			// bond list and ctab disagree.
			if (this.etab[a1][a1n] != -1 || this.etab[a2][a2n] != -1) throw
				new IllegalArgumentException("Bond #" + i + " (connecting atoms " + a1 + " - " + a2 + ") is inconsistent");
			else {
				this.etab[a1][a1n] = i;
				this.etab[a2][a2n] = i;
			}
		}
		// A slot still at -1 means ctab lists a neighbor with no matching bond; e.g. ctab[0]={1,2}
		// with only bond 0-1 leaves etab[0][1] at -1.
		for (int[] i : this.etab) for (int j : i) if (j < 0) throw
			new IllegalArgumentException("Inconsistent bond info");
		neighborEdges = new IntListSet[this.etab.length];
		for (int i = 0; i < this.etab.length; i++) neighborEdges[i] = IntListSets.of(this.etab[i]);
	}
	
	@Override
	public Cycles cycles() {
		// Built from this object on the first call and reused afterward.
		if (this.cycles == null) this.cycles = new CyclesImpl(this);
		return this.cycles;
	}
	
	@Override
	public int nodeCount() {
		return this.neighborNodes.length;
	}
	
	@Override
	public int edgeCount() {
		return this.enode1.length;
	}
	
	@Override
	public boolean isEmpty() {
		return nodeCount() == 0;
	}
	
	@Override
	public int[][] ctab() {
		return this.ctab;
	}
	
	@Override
	public int[][] etab() {
		return this.etab;
	}
	
	@Override
	public int[] eNode1() {
		return this.enode1;
	}
	
	@Override
	public int[] eNode2() {
		return this.enode2;
	}
	
	@Override
	public int eNode1(final int edge) {
		return this.enode1[edge];
	}
	
	@Override
	public int eNode2(final int edge) {
		return this.enode2[edge];
	}
	
	@Override
	public int lookupEdge(final int a1, final int a2) {
		// Relies on neighborNodes[a1] keeping the order of ctab[a1], so the position found also
		// indexes etab[a1]; gives -1 when the atoms are not bonded.
		final int i = neighborNodes[a1].indexOf(a2);
		return i < 0 ? -1 : this.etab[a1][i];
	}
	@Override
	public IntListSet neighborNodes(final int index) {
		return this.neighborNodes[index];
	}
	
	@Override
	public IntListSet connectedEdgeIndices(final int nodeIndex) {
		return this.neighborEdges[nodeIndex];
	}
	@Override
	public int neighborCount(final int nodeIndex) {
		// This also equals the length of etab[nodeIndex], since each etab row is sized from its
		// ctab row.
		return this.ctab[nodeIndex].length;
	}
	
}
