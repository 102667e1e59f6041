/*
 * Reads one SD file of three records, the second of them broken, in two ways. The first splits its
 * lines with the sdf Segmenter and wraps each piece with StructureRecords.ofSource. The second
 * iterates a MolImporter through StructureRecordIterators. Both keep the broken record in its
 * place and raise its failure only when getMolecule is called, so the records after it stay
 * readable.
 */
package com.beldetia.calculations.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class StructureRecordsTest {

    @Test
    void segmentedSdfGivesRecordsAndAParseError() throws Exception {
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/beldetia/formats/bad.sdf"), StandardCharsets.UTF_8))) {
            r.lines().forEach(lines::add);
        }
        Segmenter seg = Segmenters.ofFormat("sdf");
        Iterator<String> sources = seg.plainStringSegments(lines.iterator());
        List<StructureRecord> records = new ArrayList<>();
        // Each segment is tagged with the segmenter's format name; creating the record for the
        // broken segment does not throw, only its getMolecule below does.
        sources.forEachRemaining(s -> records.add(StructureRecords.ofSource(s, seg.getCxnFormatName())));

        assertEquals(3, records.size());
        assertEquals(3, records.get(0).getMolecule().getAtomCount());
        assertTrue(records.get(1).getSource().startsWith("broken"));
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> records.get(1).getMolecule());
        assertEquals("Parse error", e.getMessage());
        assertEquals(4, records.get(2).getMolecule().getImplicitHcount());
    }

    @Test
    void importerRecordsCarryMrvSourceAndGoOnAfterABadRecord() throws Exception {
        MolImporter mi = new MolImporter(getClass().getResourceAsStream("/beldetia/formats/bad.sdf"));
        List<StructureRecord> records = new ArrayList<>();
        StructureRecordIterators.ofMolImporter(mi).forEachRemaining(records::add);

        assertEquals(3, records.size());
        Molecule first = records.get(0).getMolecule();
        // The source kept by the importer can be read back, giving the same atom count as the
        // parsed molecule.
        assertEquals(first.getAtomCount(), MolImporter.importMol(records.get(0).getSource()).getAtomCount());
        assertThrows(IllegalStateException.class, () -> records.get(1).getMolecule());
        assertFalse(records.get(2).getMolecule().isEmpty());
    }
}
