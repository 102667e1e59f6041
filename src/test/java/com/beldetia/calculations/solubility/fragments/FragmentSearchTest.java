package com.beldetia.calculations.solubility.fragments;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class FragmentSearchTest {

    private static Query query(String smarts) throws IOException {
        Molecule q = MolImporter.importMol(smarts, "smarts");
        return new Query() {
            @Override
            public Molecule queryMol() {
                return q;
            }

            @Override
            public int centralAtomIndex() {
                return 0;
            }
        };
    }

    @Test
    void searchGivesTheTargetAtomOfTheFirstQueryAtomForEachHit() throws IOException {
        FragmentSearch search = new FragmentSearch(MolImporter.importMol("OC(=O)CC(=O)O", "smiles"));
        // Malonic acid's hydroxyl oxygens are atoms 0 and 6; each carboxyl gives one hit, reported
        // as the atom matched by query atom 0.
        assertEquals(List.of(0, 6), search.search(query("[OX2H][CX3]=O")));
        // No match gives an empty list.
        assertEquals(List.of(), search.search(query("[NX3]")));
    }
}
