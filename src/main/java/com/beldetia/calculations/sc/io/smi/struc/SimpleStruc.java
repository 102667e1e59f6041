/*
 * A lightweight, read-only view of a SMILES/SMARTS structure, built on a few abstract accessors.
 * Atoms are addressed by index, and bond index i names both getBond(i) and edge i of
 * getConnectivity(). dehydrogenize picks out the non-hydrogen atoms and hands them to subset.
 * subset turns bonds to dropped atoms into implicit hydrogens and rebuilds the atom list, bond
 * list and connectivity with renumbered atoms. The remaining defaults copy per-bond or per-atom
 * values into fresh arrays, or render a debug dump.
 */
package com.beldetia.calculations.sc.io.smi.struc;

import com.beldetia.calculations.sc.graph.Connectivities;
import com.beldetia.calculations.sc.graph.Connectivity;
import com.beldetia.calculations.sc.graph.ConnectivityBuilder;
import com.beldetia.calculations.sc.io.smi.lex.SmiBondOrder;
import com.beldetia.calculations.sc.io.smi.struc.impl.SimpleAtomImpl;
import com.beldetia.calculations.sc.io.smi.struc.impl.SimpleStrucImpl;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.stream.Stream;

/**
 * Most of the standard Molecule objects are too complicated for fast implementations of matching or parsing. This class
 * retains only the simple essentials for SMILES / SMARTS usage.
 */
public interface SimpleStruc {
    Optional<String> getName();

    // Atoms

    int getAtomCount();

    // Atno (?), Isotope, Charge, SMILES-specified Implicit H count, SMILES-specified Chirality, SMILES-specified Aromaticity
    SimpleAtom getAtom(int i);

    // Bonds

    int getBondCount();                                                 // [0..getBondCount()[

    /**
     * The subset method and the Molecule conversion both rely on this shared indexing, looking up
     * getBond with edge indices taken from the connectivity.
     */
    SmiBondOrder getBond(int i);   // Between getAtom(eNode1(ei)) and getAtom(eNode2(ei))

    int[] getAtnos();

    // Connectivity

    Connectivity getConnectivity();

    // Java streams

    Stream<SimpleAtom> atomsStream();

    /**
     * Keeps every atom whose atno is not 1. A carbon single-bonded to three explicit H atoms comes
     * back with three more implicit H.
     */
    default SimpleStruc dehydrogenize() {
        BitSet atomsToKeep = new BitSet(getAtomCount());
        boolean found = false;
        for (int i = 0; i < getAtomCount(); i++) {
            if (getAtom(i).getAtno() == 1) {
                found = true;
            } else {
                atomsToKeep.set(i);
            }
        }
        // With no hydrogen present, the same instance is returned, so callers must not assume they
        // received a copy.
        if (found) {
            return subset(atomsToKeep);
        }
        return this;
    }

    /**
     * Returns a subset of this SimpleStruc.
     *
     * <p>Atoms with atomsToKeep[i] == false are removed; the orders of the bonds to removed neighbors are added to the
     * kept atoms as implicit hydrogens.
     */
    default SimpleStruc subset(BitSet atomsToKeep) {
        // The connectivity is read twice: for each kept atom's incident bonds, and for the
        // endpoints of every bond.
        Connectivity conn = getConnectivity();

        List<SimpleAtom> newAtoms = new ArrayList<>();
        // Maps each old atom index to its position in the new list, or -1 if the atom is removed.
        // Kept atoms are appended in old order, so keeping {0,2,3} out of 4 atoms gives
        // [0,-1,1,2].
        int[] newAtomIndex = new int[getAtomCount()];
        for (int i = 0; i < getAtomCount(); i++) {
            if (!atomsToKeep.get(i)) {
                newAtomIndex[i] = -1;
            } else {
                SimpleAtom base = getAtom(i);
                int newImplicitH = base.getImplicitHcount();
                // A bond with both ends kept survives unchanged and adds nothing. Only a bond to a
                // removed neighbor adds its order to the implicit H count, so an atom with 1
                // implicit H that loses a double-bonded neighbor ends with 1 + 2 = 3.
                for (int nb : conn.connectedEdgeIndices(i)) {   // iterating neighbor bonds
                    int ba1 = conn.eNode1(nb);
                    int ba2 = conn.eNode2(nb);
                    if (atomsToKeep.get(ba1) && atomsToKeep.get(ba2)) {
                        continue;
                    }
                    SmiBondOrder bo = getBond(nb);
                    // An aromatic bond has no integer order to fold into a hydrogen count, so the
                    // whole subset is rejected instead.
                    if (bo == SmiBondOrder.AROMATIC) {
                        throw new IllegalArgumentException(); // aromatic bond to a removed atom
                    }
                    newImplicitH += bo.asInteger();
                }
                SimpleAtom newAtom;
                // The original atom object is reused when its count did not change; otherwise a
                // SimpleAtomImpl is built from it with the new count.
                if (newImplicitH == base.getImplicitHcount()) {
                    newAtom = base;
                } else {
                    newAtom = new SimpleAtomImpl(base, newImplicitH);
                }
                newAtoms.add(newAtom);
                newAtomIndex[i] = newAtoms.size() - 1;
            }
        }
        // This second pass walks bonds in their original order and keeps only those whose
        // endpoints are both kept. The bond order is appended and the edge is added in the same
        // step, so list positions follow the order in which edges are added.
        ConnectivityBuilder newConn = Connectivities.builder();
        newConn.setNodeCount(newAtoms.size());
        List<SmiBondOrder> newBonds = new ArrayList<>();
        for (int i = 0; i < getBondCount(); i++) {
            int ba1 = conn.eNode1(i);
            int ba2 = conn.eNode2(i);
            if (atomsToKeep.get(ba1) && atomsToKeep.get(ba2)) {
                newBonds.add(getBond(i));
                newConn.addEdge(newAtomIndex[ba1], newAtomIndex[ba2]);
            }
        }
        // The name passes through unchanged.
        return new SimpleStrucImpl(getName(), newConn.build(), newAtoms, newBonds);
    }

    // Helper methods for conversions, might be an overkill

    default SmiBondOrder[] getBonds() {
        // Fills a new array by index, so position i holds the order of bond i.
        SmiBondOrder[] ret = new SmiBondOrder[getBondCount()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = getBond(i);
        }
        return ret;
    }

    /**
     * @param target int[bondCount]
     */
    default void getBordersTo(int[] target) {
        // The target must be sized exactly to the bond count; a wrong length throws before
        // anything is written.
        if (target.length != getBondCount()) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < target.length; i++) {
            target[i] = getBond(i).asInteger();
        }
    }

    /**
     * Allocates the array and fills it through getBordersTo.
     */
    default int[] getBorders() {
        int[] ret = new int[getBondCount()];
        getBordersTo(ret);
        return ret;
    }

    /**
     * Position i holds the implicit H count of atom i.
     */
    default int[] getImplicitHCounts() {
        int[] ret = new int[getAtomCount()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = getAtom(i).getImplicitHcount();
        }
        return ret;
    }

    default int[] getFormalCharges() {
        int[] ret = new int[getAtomCount()];
        for (int i = 0; i < ret.length; i++) {
            int sc = getAtom(i).getSmilesSpecifiedCharge();
            // An unspecified charge (Integer.MIN_VALUE) is reported as a neutral 0.
            ret[i] = sc == Integer.MIN_VALUE ? 0 : sc;
        }
        return ret;
    }

    // Helper methods for debugging

    default String toDetailedString() {
        // Writes the connectivity dump first, then one indented line per atom and per bond in
        // index order, using each object's toString.
        StringBuilder ret = new StringBuilder();
        ret.append("Connectivity:\n");
        ret.append(Connectivities.toDetailedString(getConnectivity()));
        ret.append("\n");

        ret.append("Atoms:\n");
        for (int i = 0; i < getAtomCount(); i++) {
            ret.append("  ").append(getAtom(i).toString()).append("\n");
        }

        ret.append("Bonds:\n");
        for (int i = 0; i < getBondCount(); i++) {
            ret.append("  ").append(getBond(i).toString()).append("\n");
        }
        return ret.toString();
    }
}
