/*
 * Wraps a molecule to answer the sgroup questions that group building needs: which atoms belong
 * directly to an sgroup, what multiplier it carries, and how to walk its descendants. Only
 * multiple and repeating-unit sgroups are handled, and other types raise
 * UnsupportedOperationException.
 */
package com.beldetia.calculations.elemanal.groups;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.google.common.graph.SuccessorsFunction;
import com.google.common.graph.Traverser;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class MoleculeWrapper {

	private final Molecule molecule;

	public MoleculeWrapper(Molecule molecule) {
		this.molecule = molecule;
	}

	public List<MolAtom> atoms() {
		return molecule.atoms();
	}

	public Optional<Sgroup> findSgroupOf(MolAtom atom) {
		return Optional.ofNullable(molecule.findSgroupOf(atom));
	}

	public List<MolAtom> sgroupAtoms(Sgroup sgroup) {
		// For a multiple sgroup only the repeating-unit atoms are read, and the count comes from
		// sgroupMultiplier. Every listed atom must be found in some sgroup, or get() throws
		// NoSuchElementException.
		if (sgroup.getSgroupType().equals(SgroupType.MULTIPLE)) {
			MultipleSgroup msg = (MultipleSgroup) sgroup;
			return Stream.of(msg.getRepeatingUnitAtoms())
					.filter(atom -> msg.equals(findSgroupOf(atom).get()))
					.collect(Collectors.toList());
		} else if (sgroup.getSgroupType().equals(SgroupType.SRU)) {
			RepeatingUnitSgroup sru = (RepeatingUnitSgroup) sgroup;
			return Stream.of(sru.getAtomArray())
					.filter(atom -> sru.equals(findSgroupOf(atom).get()))
					.collect(Collectors.toList());
		} else {
			throw new UnsupportedOperationException(
					"Unsupported sgroup type: " + sgroup.getSgroupType() + " - " + sgroup.getSubscript());
		}
	}

	public static BigDecimal sgroupMultiplier(Sgroup sgroup) {
		if (sgroup instanceof MultipleSgroup) {
			return BigDecimal.valueOf(((MultipleSgroup) sgroup).getMultiplier());
		} else if (sgroup instanceof RepeatingUnitSgroup) {
			// A subscript such as "3" parses to 3. A non-numeric one is reported on standard error
			// and then falls through to the UnsupportedOperationException below.
			try {
				return new BigDecimal(sgroup.getSubscript());
			} catch (NumberFormatException nfe) {
				System.err.println("NumberFormatException: " + sgroup.getSubscript());
			}
		}
		throw new UnsupportedOperationException(
				"Unsupported sgroup type: " + sgroup.getClass().getName());
	}

	/**
	 * Returns a lazy breadth-first iterable that starts at start. Children are collected into a
	 * HashSet, so sibling order is not fixed, and Traverser.forTree expects each sgroup to be
	 * reachable by only one path.
	 */
	public Iterable<Sgroup> traverseSgroups(Sgroup start) {
		return Traverser.forTree(new SuccessorsFunction<Sgroup>() {
			@Override
			public Iterable<Sgroup> successors(Sgroup node) {
				Set<Sgroup> children = new HashSet<>();
				for (int i = 0; i < node.getChildSgroupCount(); i++) {
					children.add(node.getChildSgroup(i));
				}
				return children;
			}
		}).breadthFirst(start);
	}
}
