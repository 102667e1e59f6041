package beldetia.calculations.clean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CdkMolecules;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CleanerTest {

    /** The CIP labels the molecule's coordinates show. */
    private static List<String> labelsFromCoordinates(Molecule m) {
        Molecule probe = m.clone();
        for (int i = 0; i < probe.getAtomCount(); i++) {
            probe.setParity(i, 0);
        }
        for (MolBond b : probe.bonds()) {
            b.setFlags(0, MolBond.CTUMASK);
        }
        CdkMolecules.perceiveStereo(probe);
        List<String> l = new ArrayList<>();
        for (CIPStereoDescriptorIface d : CIPStereoCalculator.calculateCIPStereoDescriptors(probe, false)) {
            l.add(d.getStereoValue().toString());
        }
        return l;
    }

    @Test
    void clean2dLaysOutAndWedgesTheCentre() throws IOException {
        Molecule m = MolImporter.importMol("C[C@@H](N)C(=O)O", "smiles");
        assertTrue(Cleaner.clean(m, 2));
        assertEquals(2, m.getDim());
        assertTrue(Math.abs(m.getAtom(0).getX() - m.getAtom(1).getX()) + Math.abs(m.getAtom(0).getY() - m.getAtom(1).getY()) > 0.5);
        assertEquals(List.of("R"), labelsFromCoordinates(m));
    }

    @Test
    void clean3dKeepsStereoAndSetsEnergy() throws IOException {
        Molecule m = MolImporter.importMol("C[C@H](N)/C=C/C", "smiles");
        assertTrue(Cleaner.clean(m, 3, "S{fine}E"));
        assertEquals(3, m.getDim());
        double energy = Double.parseDouble(MPropHandler.getPropertyString(m, "Energy"));
        assertTrue(energy < 50, "energy " + energy);
        assertEquals(List.of("S", "E"), labelsFromCoordinates(m));
        double z = 0;
        for (int i = 0; i < m.getAtomCount(); i++) {
            z = Math.max(z, Math.abs(m.getAtom(i).getZ()));
        }
        assertTrue(z > 0.1);

        // the builder's geometry has this one's centres wrong: they are put right
        Molecule quaternary = MolImporter.importMol("C[C@](F)(Cl)[C@](C)(F)Cl", "smiles");
        List<String> labels = new ArrayList<>();
        for (CIPStereoDescriptorIface d : CIPStereoCalculator.calculateCIPStereoDescriptors(quaternary, false)) {
            labels.add(d.getStereoValue().toString());
        }
        assertEquals(0, new Clean3D().optimization3D(quaternary, null, null));
        assertEquals(labels, labelsFromCoordinates(quaternary));
    }

    @Test
    void fragmentsAreBuiltApart() throws IOException {
        Molecule m = MolImporter.importMol("[Na+].CC(=O)[O-]", "smiles");
        assertTrue(Cleaner.clean(m, 3));
        for (int i = 1; i < m.getAtomCount(); i++) {
            double dx = m.getAtom(0).getX() - m.getAtom(i).getX();
            double dy = m.getAtom(0).getY() - m.getAtom(i).getY();
            double dz = m.getAtom(0).getZ() - m.getAtom(i).getZ();
            assertTrue(Math.sqrt(dx * dx + dy * dy + dz * dz) > 3);
        }
    }

    @Test
    void failed3dCleanIsMarked() throws IOException {
        Molecule m = MolImporter.importMol("[*]C", "smiles");
        assertFalse(Cleaner.clean(m, 3, null));
        assertEquals("CLEAN3D_FAILED", MPropHandler.getPropertyString(m, "Energy"));
    }
}
