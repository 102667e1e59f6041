package beldetia.calculations.cip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CIPStereoCalculatorTest {

    private static List<CIPStereoDescriptorIface> descriptors(Molecule m) {
        return new ArrayList<>(CIPStereoCalculator.calculateCIPStereoDescriptors(m, false));
    }

    private static List<CIPStereoDescriptorIface> descriptors(String smiles) throws IOException {
        return descriptors(MolImporter.importMol(smiles, "smiles"));
    }

    @Test
    void alanineEnantiomersAreSAndR() throws IOException {
        List<CIPStereoDescriptorIface> l = descriptors("C[C@H](N)C(=O)O");
        assertEquals(1, l.size());
        assertEquals(CIPStereoDescriptorIface.Type.TETRAHEDRAL, l.get(0).getType());
        assertEquals(TetrahedralStereoIUPACValue.S, l.get(0).getStereoValue());
        assertEquals(1, l.get(0).getStereoActiveParts()[0].getStereoActiveAtom());
        assertArrayEquals(new int[]{0, 2, 3}, l.get(0).getStereoActiveParts()[0].getLigands());
        assertEquals(TetrahedralStereoIUPACValue.R, descriptors("C[C@@H](N)C(=O)O").get(0).getStereoValue());
    }

    @Test
    void butenesAreEAndZWithBothEndsAsParts() throws IOException {
        List<CIPStereoDescriptorIface> e = descriptors("C/C=C/C");
        assertEquals(1, e.size());
        assertEquals(CisTransStereoIUPACValue.E, e.get(0).getStereoValue());
        assertEquals(1, e.get(0).getStereoActiveParts()[0].getStereoActiveAtom());
        assertEquals(2, e.get(0).getStereoActiveParts()[1].getStereoActiveAtom());
        assertArrayEquals(new int[]{0}, e.get(0).getStereoActiveParts()[0].getLigands());
        assertEquals(CisTransStereoIUPACValue.Z, descriptors("C/C=C\\C").get(0).getStereoValue());
    }

    @Test
    void unspecifiedCentresAreUnknownOrWiggly() throws IOException {
        List<CIPStereoDescriptorIface> l = descriptors("CC(N)C=CC");
        assertEquals(2, l.size());
        assertEquals(TetrahedralStereoIUPACValue.UNKNOWN, l.get(0).getStereoValue());
        assertEquals(CisTransStereoIUPACValue.UNKNOWN, l.get(1).getStereoValue());

        Molecule m = MolImporter.importMol("CC(N)C=CC", "smiles");
        m.getBond(1).setFlags(MolBond.WAVY, MolBond.STEREO1_MASK);
        m.getBond(3).setFlags(MolBond.CTUNSPEC, MolBond.CTUMASK);
        l = descriptors(m);
        assertEquals(TetrahedralStereoIUPACValue.WIGGLY, l.get(0).getStereoValue());
        assertEquals(CisTransStereoIUPACValue.WIGGLY, l.get(1).getStereoValue());
    }

    @Test
    void noStereoBondInSmallRingsNorCentreWithTwoLikeLigands() throws IOException {
        assertEquals(0, descriptors("C1CCC=CC1").size());
        assertEquals(0, descriptors("CC(C)N").size());
    }
}
