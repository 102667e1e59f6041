package com.beldetia.calculations.stereoisomers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;

import com.beldetia.calculations.stereoanal.stereocenters.AtomSelection;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * StereoisomerIterator stops at its licence check; the permutations it runs after the check, and
 * its set that keeps each isomer once, are tested from behind it.
 */
class StereoCenterPermutationsTest {

    /** The number of permutations of the given unknown centres, then of distinct stereoisomers. */
    private static List<Integer> enumerate(String smiles, StereoCenter... modifiable) throws Exception {
        StereoCenterPermutations p = new StereoCenterPermutations(MolImporter.importMol(smiles, "smiles"),
                List.of(modifiable), modifiable.length);
        MoleculeSet isomers = new MoleculeSetImpl();
        int n = 0;
        // n counts every permutation while the set keeps each isomer once, so duplicates show as n
        // minus its size.
        for (; p.hasNext(); n++) {
            isomers.add(p.next());
        }
        return List.of(n, isomers.size());
    }

    private static StereoCenter centre(int atom) {
        // The atom is the only primary index; the configuration starts as UNKNOWN.
        return new TetrahedralStereoCenter(new AtomSelection(List.of(atom), List.of()),
                TetrahedralStereoIUPACValue.UNKNOWN, Optional.empty(), List.of());
    }

    /**
     * Each unknown centre has two settings, so n is 2 to the number of centres: 2, 4 and 2.
     */
    @Test
    void enumeratesEachStereoisomerOnce() throws Exception {
        // 2-butanol: R and S
        assertEquals(List.of(2, 2), enumerate("CCC(C)O", centre(2)));
        // tartaric acid: RR, SS and the meso form, which two of the four permutations give
        assertEquals(List.of(4, 3), enumerate("OC(=O)C(O)C(O)C(=O)O", centre(3), centre(5)));
        // but-2-ene: E and Z
        assertEquals(List.of(2, 2), enumerate("CC=CC", new CisTransStereoCenter(
                new AtomSelection(List.of(1, 2), List.of()), CisTransStereoIUPACValue.UNKNOWN)));
    }
}
