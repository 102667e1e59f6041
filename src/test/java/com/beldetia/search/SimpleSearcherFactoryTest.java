package com.beldetia.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SimpleSearcherFactoryTest {

    private static int count(SimpleSearcher s) throws SearchException {
        int n = 0;
        while (s.findNextHit() != null) {
            n++;
        }
        return n;
    }

    @Test
    void smartsFindsItsHitsAndNoneInAnotherTarget() throws IOException, SearchException {
        SimpleSearcher s = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
        s.setQuery(MolImporter.importMol("[OX2H][CX3]=O", "smarts"));
        s.setTarget(MolImporter.importMol("CC(=O)O", "smiles"));
        SearchHit hit = s.findNextHit();
        assertArrayEquals(new int[]{3, 1, 2}, hit.getSingleHit());
        assertNull(s.findNextHit());
        s.setTarget(MolImporter.importMol("CCO", "smiles"));
        assertNull(s.findNextHit());
    }

    @Test
    void targetIsAromatizedAndOrderSensitiveSearchGivesEachMapping() throws IOException, SearchException {
        Molecule benzene = MolImporter.importMol("C1=CC=CC=C1", "smiles");
        SimpleSearcher unique = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
        unique.setTarget(benzene);
        unique.setQuery(MolImporter.importMol("c:c", "smarts"));
        assertEquals(6, count(unique));

        MolSearchOptions options = new MolSearchOptions(2);
        options.setOrderSensitiveSearch(true);
        SimpleSearcher all = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, options);
        all.setTarget(benzene);
        all.setQuery(MolImporter.importMol("c:c", "smarts"));
        assertEquals(12, count(all));
    }

    @Test
    void noQueryIsASearchException() throws IOException {
        SimpleSearcher s = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
        s.setTarget(MolImporter.importMol("CCO", "smiles"));
        assertThrows(SearchException.class, s::findNextHit);
    }
}
