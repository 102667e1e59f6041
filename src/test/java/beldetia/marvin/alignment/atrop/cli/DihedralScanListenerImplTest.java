/*
 * Drives the dihedral scan listener through one calculation on butane, with one bond scanned in
 * two steps and one bond skipped, and checks the SD files it writes from the base path. An -init
 * file holds the input and standardized structures, and each scanned bond gets its own scan file
 * named after its BondInfo.
 */
package beldetia.marvin.alignment.atrop.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.alignment.atrop.BondInfo;
import beldetia.marvin.alignment.atrop.DihedralScanStep;
import beldetia.struc.Molecule;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DihedralScanListenerImplTest {

    @Test
    void writesInitAndOneScanFilePerBond(@TempDir Path dir) throws Exception {
        Molecule butane = MolImporter.importMol("CCCC");
        String base = dir.resolve("butane").toString();
        DihedralScanListenerImpl l = new DihedralScanListenerImpl(base);
        l.newCalculation(butane, butane.clone());
        // The asserted name butane-a-1-2-b-1 takes the last two arguments after a- and the first
        // after b-.
        BondInfo bond = new BondInfo(1, 1, 2);
        l.newBond(bond);
        l.dihedralScanStep(bond, new DihedralScanStep(0, 60, 1.5), butane, butane);
        l.dihedralScanStep(bond, new DihedralScanStep(1, 180, 0.25), butane, butane);
        l.scanFinished(bond);
        l.bondSkipped(new BondInfo(0, 0, 1), "terminal");

        String init = Files.readString(dir.resolve("butane-init.sdf"));
        assertTrue(init.contains("Original input structue") && init.contains("Standardized structue"), init);
        String scan = Files.readString(dir.resolve("butane-a-1-2-b-1-scan.sdf"));
        // Four $$$$ record terminators from two steps: each step writes two records.
        assertEquals(4, scan.split("\\$\\$\\$\\$").length - 1, scan);
        // The step index and dihedral appear as passed, and the energy is written with four
        // decimals.
        assertTrue(scan.contains("After optimization step 1: dihedral 180.0 deg, energy 0.2500"), scan);
        // the caller's molecule is not changed by the note
        assertEquals(null, butane.getProperty("note"));
        // A skipped bond gets no scan file.
        assertFalse(Files.exists(dir.resolve("butane-a-0-1-b-0-scan.sdf")));
    }
}
