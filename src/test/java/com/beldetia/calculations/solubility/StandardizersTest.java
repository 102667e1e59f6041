/*
 * Checks Standardizers.neutralize: it removes charges from simple ions, drops free protons, leaves
 * charge-separated pairs in place, and returns false for a quaternary cation.
 */
package com.beldetia.calculations.solubility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class StandardizersTest {

    @Test
    void neutralizesAnionsCationsAndDropsFreeProtons() throws Exception {
        Molecule m = MolImporter.importMol("CC(=O)[O-].[NH4+].[H+]", "smiles");
        assertTrue(Standardizers.neutralize(m));
        // Six atoms go in and five come out, since only the free proton goes; acetic acid C2H4O2
        // plus ammonia NH3 gives C2H7NO2.
        assertEquals(5, m.getAtomCount());
        assertEquals("C2H7NO2", m.getFormula());
    }

    @Test
    void keepsChargesBalancedWithinTheMolecule() throws Exception {
        Molecule m = MolImporter.importMol("C[N+](=O)[O-]", "smiles");
        assertTrue(Standardizers.neutralize(m));
        // The nitro group's +1 and -1 pair stays, and neutralize still returns true.
        assertEquals(1, m.getAtom(1).getCharge());
        assertEquals(-1, m.getAtom(3).getCharge());

        Molecule quat = MolImporter.importMol("C[N+](C)(C)C", "smiles");
        assertFalse(Standardizers.neutralize(quat));
    }
}
