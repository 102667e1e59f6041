/*
 * Converts lexed SMILES through SimpleStrucs into a Molecule, then checks its atoms and bonds and
 * that a SMILES export matches the input.
 */
package com.beldetia.calculations.sc.io.smi.struc;

import beldetia.formats.MolExporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SimpleStrucsTest {

    @Test
    void lexedSmilesBecomesMolecule() throws Exception {
        Molecule m = SimpleStrucs.toCxnStrucMolecule(SimpleStrucs.ofSmilesString("[13CH3]C(=O)[O-].c1ccccc1"));
        // Four acetate atoms plus six ring atoms make ten; atom 3 is the charged oxygen, and bond
        // 1 is the C=O.
        assertEquals(10, m.getAtomCount());
        assertEquals(13, m.getAtom(0).getMassno());
        assertEquals(-1, m.getAtom(3).getCharge());
        assertEquals(2, m.getBond(1).getType());
        assertEquals(MolBond.AROMATIC, m.getBond(4).getType());
        assertEquals("[13CH3]C(=O)[O-].c1ccccc1", MolExporter.exportToFormat(m, "smiles"));
    }
}
