/*
 * Tests that FragmentSearch returns, for each hit of a query in malonic acid, the target atom
 * matched to the query's central atom. Queries are built either directly from SMARTS, with atom 0
 * as the central atom, or through Fragment.fromSmarts.
 */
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
    void searchGivesTheTargetAtomOfTheCentralQueryAtomForEachHit() throws IOException {
        FragmentSearch search = new FragmentSearch(MolImporter.importMol("OC(=O)CC(=O)O", "smiles"));
        // In OC(=O)CC(=O)O the atoms are O0 C1 O2 C3 C4 O5 O6, so the hydroxyl oxygens are 0 and
        // 6, and there is no nitrogen to match.
        assertEquals(List.of(0, 6), search.search(query("[OX2H][CX3]=O")));
        // the atom with map number 1 is the central one: here the carboxyl carbon
        assertEquals(List.of(1, 4), search.search(Fragment.fromSmarts("[OX2H][CX3:1]=O").queries().get(0)));
        assertEquals(List.of(), search.search(query("[NX3]")));
    }
}
