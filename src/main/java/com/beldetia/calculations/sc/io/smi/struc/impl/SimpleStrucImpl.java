/*
 * Holds one parsed structure: an optional name, a connectivity graph, one atom per graph node and
 * one bond order per graph edge. The constructor checks these counts and copies both lists into
 * arrays, and every getter then reads those arrays or fields without changing them.
 */
package com.beldetia.calculations.sc.io.smi.struc.impl;

import com.beldetia.calculations.sc.graph.Connectivity;
import com.beldetia.calculations.sc.io.smi.lex.SmiBondOrder;
import com.beldetia.calculations.sc.io.smi.struc.SimpleAtom;
import com.beldetia.calculations.sc.io.smi.struc.SimpleStruc;
import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class SimpleStrucImpl implements SimpleStruc {
	private final SimpleAtom[] atoms;
	private final SmiBondOrder[] bonds;
	private final Connectivity conn;
	private final Optional<String> name;

	public SimpleStrucImpl(
			final Optional<String> name,
			final Connectivity conn,
			final List<? extends SimpleAtom> atoms,
			final List<SmiBondOrder> bonds
	) {
		this.name = name;
		this.conn = conn;
		// Throws IllegalArgumentException with no message when the atom count differs from the
		// node count, or the bond count from the edge count.
		if (conn.nodeCount()!=atoms.size()) throw new IllegalArgumentException();
		if (conn.edgeCount()!=bonds.size()) throw new IllegalArgumentException();
		// Fresh arrays are made, so later changes to the caller's lists do not reach this object,
		// though the atom objects themselves are shared.
		this.atoms = atoms.stream().toArray(SimpleAtom[]::new);
		this.bonds = bonds.stream().toArray(SmiBondOrder[]::new);
	}

	@Override
	public Optional<String> getName() {
		return name;
	}

	@Override
	public int getAtomCount() {
		return atoms.length;
	}

	@Override
	public int getBondCount() {
		return bonds.length;
	}

	@Override
	public SimpleAtom getAtom(int i) {
		// An index outside 0..getAtomCount()-1 throws ArrayIndexOutOfBoundsException.
		return atoms[i];
	}

	@Override
	public Stream<SimpleAtom> atomsStream() {
		return Arrays.stream(atoms);
	}

	@Override
	public SmiBondOrder getBond(int i) {
		return bonds[i];
	}

	@Override
	public Connectivity getConnectivity() {
		return conn;
	}

	@Override
	public int[] getAtnos() {
		// A new array is built on each call, so callers may change it freely.
		final int[] ret = new int[atoms.length];
		for (int i=0; i<ret.length; i++) {
			ret[i] = atoms[i].getAtno();
		}
		return ret;
	}
}
