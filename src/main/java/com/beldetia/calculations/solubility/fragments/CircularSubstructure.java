package com.beldetia.calculations.solubility.fragments;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Utility class to create circular substructures from beldetia {@link Molecule}s.
 *
 * 
 */
public final class CircularSubstructure {

    private CircularSubstructure() {
    }

    /**
     * Creates a substructure with the central atom specified by its index and all atoms reachable from the central atom
     * in at most the specified radius. If the molecule contains more than one component then only the component
     * extending the central atom is extracted.
     *
     * @param molecule the molecule to create the substructure from not null
     * @param centralAtomIndex the index of the atom the radius is measured from
     * @param maxRadius the maximum distance between the central atom and the other atoms of the molecule.
     * @return a new {@code Molecule} instance representing the substructure.
     */
    public static Molecule createCircularSubstructure(Molecule molecule, int centralAtomIndex, int maxRadius) {
        // Rejects indexes outside the molecule before the connection table is read.
        if ((centralAtomIndex < 0) || (centralAtomIndex >= molecule.getAtomCount())) {
            throw new IllegalArgumentException("Central atom index is invalid: " + centralAtomIndex);
        }

        if (maxRadius < 0) {
            throw new IllegalArgumentException("Radius must be non negative: " + maxRadius);
        }

        final int[][] ctab = molecule.getCtab();
        final BitSet atomsToKeep = new BitSet();
        List<Integer> atomsToTraverse = new ArrayList<>();

        // The central atom is kept even when the radius is 0, so that case returns just the
        // central atom.
        atomsToKeep.set(centralAtomIndex);
        atomsToTraverse.add(centralAtomIndex);

        // Breadth-first search, one bond layer per iteration. The atomsToKeep bitset stops any
        // atom from being queued twice, including atoms reached around rings.
        for (int i = 0; i < maxRadius; i++) {
            List<Integer> nextLayer = new ArrayList<>();
            for (int atomToTraverse : atomsToTraverse) {
                for (int s : ctab[atomToTraverse]) {
                    if (!atomsToKeep.get(s)) {
                        nextLayer.add(s);
                        atomsToKeep.set(s);
                    }
                }
            }
            // Stops early once the component is exhausted, because further layers would stay
            // empty.
            if (nextLayer.isEmpty()) {
                break;
            }
            atomsToTraverse = nextLayer;
        }

        final Molecule ret = molecule.cloneMolecule();
        // Atoms are removed from the highest index down, so removing one atom does not shift the
        // indexes still to be checked.
        for (int i = ret.getAtomCount() - 1; i >= 0; i--) {
            if (!atomsToKeep.get(i)) {
                ret.removeAtom(i);
            }
        }
        return ret;
    }

}
