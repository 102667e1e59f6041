package com.beldetia.calculations.gui;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Works on its own clone of the molecule. get() changes that clone in place, so later calls see
 * the reduced, deselected molecule.
 */
public class InputMoleculeSupplier {

    private final Molecule molecule;

    public InputMoleculeSupplier(Molecule molecule) {
        this.molecule = molecule.clone();
    }

    /**
     * Returns the molecule if no atoms are selected.
     *
     * If atoms are selected, then the returned molecule contains only those atoms on which the selection is made,
     * and the selection is removed (that is, results in a non-selected molecule).
     */
    public Molecule get() {
        // Clears the selection flags while collecting the selected atoms; toList forces this side
        // effect to happen.
        List<MolAtom> selectedAtoms = molecule.atoms().stream()
                .filter(MolAtom::isSelected)
                .peek(selectedAtom -> selectedAtom.setSelected(false))
                .toList();

        if (selectedAtoms.isEmpty()) {
            return molecule;
        }
        // Iterates over an array copy, so removing atoms does not upset the loop.
        for (MolAtom atom : molecule.getAtomArray()) {
            if (!selectedAtoms.contains(atom)) {
                molecule.removeAtom(atom);
            }
        }
        return molecule;
    }

    /**
     * Checks that the selection does not only partially cover any fragment of the molecule.
     */
    public boolean isSelectionComplete() {
        // Works on another clone, so the selection flags that get() depends on are kept.
        for (Molecule mol : molecule.clone().convertToFrags()) {
            long selectedAtomCount = mol.atoms().stream().filter(MolAtom::isSelected).count();
            // A fragment is complete if none or all of its atoms are selected; an empty selection
            // passes.
            if (0 < selectedAtomCount && selectedAtomCount < mol.getAtomCount()) {
                return false;
            }
        }
        return true;
    }
}
