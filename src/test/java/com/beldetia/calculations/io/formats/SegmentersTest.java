/*
 * Checks how each format's Segmenter cuts a stream of lines into record strings, and that the SDF
 * composer writes a record back without losing its empty first line.
 */
package com.beldetia.calculations.io.formats;

import com.beldetia.calculations.io.Segmenter;
import com.google.common.collect.ImmutableList;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SegmentersTest {

    private static List<String> split(Segmenter s, String text) {
        return ImmutableList.copyOf(s.plainStringSegments(Arrays.asList(text.split("\n")).iterator()));
    }

    @Test
    void splitsRecords() {
        // Records end after "$$$$" (SDF) or "M  END" (mol) and start at each "@<TRIPOS>MOLECULE"
        // (mol2), so the leading comment joins the first; SMILES gives one record per line.
        assertEquals(List.of("a\n  M  END\nx\n$$$$\n", "b\n  M  END\n$$$$\n"),
                split(new SdfSegmenter(), "a\n  M  END\nx\n$$$$\nb\n  M  END\n$$$$"));
        assertEquals(List.of("a\nM  END\n", "b\nM  END\n"), split(new MolSegmenter(), "a\nM  END\nb\nM  END"));
        assertEquals(List.of("# c\n@<TRIPOS>MOLECULE\nm1\n", "@<TRIPOS>MOLECULE\nm2\n"),
                split(new Mol2Segmenter(), "# c\n@<TRIPOS>MOLECULE\nm1\n@<TRIPOS>MOLECULE\nm2"));
        assertEquals(List.of("CCO", "c1ccccc1 benzene"), split(new SmilesSegmenter(), "CCO\nc1ccccc1 benzene"));
    }

    @Test
    void composedRecordKeepsItsBlankTitleLine() {
        StringBuilder out = new StringBuilder();
        new SdfSegmenter().composer(out, null).put("\n  CDK\n\n  0  0  0  0  0  0  0  0  0  0999 V2000\nM  END\n$$$$\n\n");
        // The blank line after "$$$$" is dropped, while the empty title line at the start is kept.
        assertEquals("\n  CDK\n\n  0  0  0  0  0  0  0  0  0  0999 V2000\nM  END\n$$$$\n", out.toString());
    }
}
