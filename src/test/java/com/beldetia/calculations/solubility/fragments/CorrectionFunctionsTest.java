/*
 * Checks the hydrophobic-carbon counter that CorrectionFunctions builds with 1.0, on three
 * molecules read from SMILES; with that argument each result equals a plain carbon count, so
 * hexane's six carbons give 6.0.
 */
package com.beldetia.calculations.solubility.fragments;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class CorrectionFunctionsTest {

    @Test
    void hydrophobicCarbonsAreSaturatedOrChainCarbonsFarFromHeteroatoms() throws IOException {
        Function<Molecule, Double> counter = CorrectionFunctions.createHidrophobicCarbonCounter(1.0);
        assertEquals(6.0, counter.apply(MolImporter.importMol("CCCCCC", "smiles")));
        // aromatic ring carbons have three bonds and are in a ring: only the methyl counts
        assertEquals(1.0, counter.apply(MolImporter.importMol("Cc1ccccc1", "smiles")));
        // In ethanol both carbons sit next to or one bond from the oxygen, so neither counts.
        assertEquals(0.0, counter.apply(MolImporter.importMol("CCO", "smiles")));
    }
}
