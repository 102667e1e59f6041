/*
 * Helpers that work on a Molecule in place or convert it to graph-oriented forms. subset removes
 * the atoms that are not selected, and getBondOrders lists each bond's type by bond index.
 * edgeListOf turns the bonds into two parallel arrays of atom indices.
 */
package com.beldetia.calculations.sc.util;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.sc.graph.Connectivity;
import com.beldetia.calculations.sc.graph.EdgeList;
import com.beldetia.calculations.sc.graph.MoleculeConnectivity;

import java.util.BitSet;

public final class Molecules {

	private Molecules() {
		// NOP
	}

	
	public static void subset(final Molecule mol, final BitSet atomsToKeep) {
		if (atomsToKeep.isEmpty()) throw new IllegalArgumentException("No atom kept");
		
		// length() is the highest set bit plus one. With 5 atoms, a selection containing bit 5
		// gives a length of 6 and is rejected.
		if (atomsToKeep.length() > mol.getAtomCount()) {
			throw new IllegalArgumentException("Non existent atom selected. Atom count: " + mol.getAtomCount() + ", selection size " + atomsToKeep.length());
		}

		// Remove from the highest index down so that lower indices stay valid
		for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
			if (!atomsToKeep.get(i)) mol.removeAtom(i);
		}
	}
	
	public static Connectivity connectivityOf(final Molecule mol) {
		return new MoleculeConnectivity(mol);
	}
	
	public static int[] getBondOrders(Molecule mol) {
		int[] ret = new int[mol.getBondCount()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = mol.getBond(i).getType();
		}
		
		return ret;
	}
	
	public static EdgeList edgeListOf(Molecule mol) {
		int atomCount = mol.getAtomCount();
		final int[] enode1 = new int[mol.getBondCount()];
		final int[] enode2 = new int[mol.getBondCount()];
		// Bond i becomes edge i. A bond joining an atom to itself, or an endpoint outside 0 to
		// atomCount-1, aborts the whole conversion.
		for (int i = 0; i < mol.getBondCount(); i++) {
			final MolBond b = mol.getBond(i);
			final int a1 = mol.indexOf(b.getAtom1());
			final int a2 = mol.indexOf(b.getAtom2());
			enode1[i] = a1;
			enode2[i] = a2;
			if (a1 == a2 || a1 < 0 || a2 < 0 || a1 >= atomCount || a2 >= atomCount) {
				throw new IllegalArgumentException("Bond #" + i + " (connecting atoms " + a1 + " - " + a2 + ") is inconsistent");
			}
		}
		
		return new EdgeList(atomCount, enode1, enode2);
	}
	
}
