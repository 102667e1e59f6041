/*
 * Builds stereo centres for a molecule as calculate does after its licence check:
 * CIPStereoCalculator's descriptors are turned into centres by TetrahedralTransformer, or by
 * CisTransTransformer for any other descriptor type. The test then checks that the tetrahedral and
 * cis/trans filters keep the one centre found in L-alanine and in (E)-but-2-ene, and checks its
 * atom indexes and CIP label.
 */
package com.beldetia.calculations.stereoanal.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.formats.MolImporter;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.filters.cistrans.CisTransDoubleBondFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.TetrahedralFilter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * StereoAnalysis gets its centres from calculate, which stops at its licence check; the analysis
 * is tested from behind it.
 */
class StereoDescriptorCalculatorTest {

    /** The stereo centres as calculate builds them after its licence check. */
    private static List<StereoCenter> stereoCenters(String smiles) throws Exception {
        // Atom indexes follow the SMILES atom order, which the index assertions below rely on.
        Molecule mol = MolImporter.importMol(smiles, "smiles");
        List<StereoCenter> centres = new ArrayList<>();
        // Each descriptor can yield several centres, so they are appended in descriptor order.
        for (CIPStereoDescriptorIface d : CIPStereoCalculator.calculateCIPStereoDescriptors(mol, false)) {
            centres.addAll(d.getType() == CIPStereoDescriptorIface.Type.TETRAHEDRAL
                    ? TetrahedralTransformer.transform(mol, d) : CisTransTransformer.transform(mol, d));
        }
        return centres;
    }

    @Test
    void findsCentresAndDoubleBondsWithTheirDescriptors() throws Exception {
        // L-alanine: one tetrahedral centre, S
        List<StereoCenter> alanine = stereoCenters("C[C@@H](C(=O)O)N");
        // The filter must return the list unchanged, keeping the one tetrahedral centre.
        assertEquals(alanine, new TetrahedralFilter().filter(alanine));
        // Index 1 is the second SMILES atom, the carbon written with @@.
        assertEquals(List.of(1), alanine.get(0).getSelection().getPrimaryIndexes());
        assertEquals(TetrahedralStereoIUPACValue.S, alanine.get(0).getCIPValue());
        // (E)-but-2-ene: one stereo double bond, E
        List<StereoCenter> butene = stereoCenters("C/C=C/C");
        assertEquals(butene, new CisTransDoubleBondFilter().filter(butene));
        // The selection holds both double-bond atoms, 1 and 2, as primary indexes.
        assertEquals(List.of(1, 2), butene.get(0).getSelection().getPrimaryIndexes());
        assertEquals(CisTransStereoIUPACValue.E, butene.get(0).getCIPValue());
    }
}
