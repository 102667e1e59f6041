/*
 * Runs the structure cleaner's main with standard output and error redirected and checks what it
 * writes: cleaned 3D records with energies, a file of the inputs that failed, statistics as JSON
 * and in the verbose log, record selection by skip and maxCount, the help text and parameter
 * validation. The three.smi resource holds isopropanol, a broken record second, then acetamide.
 */
package beldetia.marvin.modelling.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.util.MU;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The structure cleaner through its main, with standard output and error captured.
 */
class CleanerCliTest {

    /** Runs main; returns standard output, and standard error in err[0]. */
    private static String run(String[] err, String... args) {
        // The previous streams are saved so the finally block restores them even when main throws;
        // otherwise later output would keep going into these buffers.
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        try {
            // Autoflush and UTF-8 on both sides, so everything main prints is in the buffers when
            // they are decoded.
            System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(e, true, StandardCharsets.UTF_8));
            CleanerCli.main(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        // Set only after a normal return; if main throws, err[0] stays unset and the exception
        // reaches the caller.
        err[0] = e.toString(StandardCharsets.UTF_8);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String input() throws Exception {
        // Resolved next to this class on the classpath and turned into a file path, since main
        // takes a path.
        return Paths.get(CleanerCliTest.class.getResource("three.smi").toURI()).toString();
    }

    @Test
    void cleansFileWritesErrorsAndStatistics(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("cleaned.sdf");
        Path failed = dir.resolve("failed.smi");
        Path stat = dir.resolve("stat.json");
        String[] err = new String[1];
        run(err, "-in", input(), "-inf", "smiles", "-out", out.toString(), "-err", failed.toString(),
                "-stat", stat.toString(), "-verbose");

        MolImporter mi = new MolImporter(out.toString());
        for (String name : new String[]{"isopropanol", "acetamide"}) {
            Molecule m = mi.read();
            assertEquals(name, m.getName());
            assertEquals(3, m.getDim());
            // parseDouble throws if the Energy tag is missing or not numeric, so this line is
            // itself the check.
            Double.parseDouble(m.getProperty("Energy"));
        }
        // read gives null at the end, which shows exactly two records were written.
        assertNull(mi.read());
        mi.close();
        // Importing the whole file text reads its first record, isopropanol; a largest |z| above
        // 0.1 shows real 3D coordinates rather than a flat layout.
        Molecule iso = MolImporter.importMol(Files.readString(out));
        double zmax = 0;
        for (int i = 0; i < iso.getAtomCount(); i++) {
            zmax = Math.max(zmax, Math.abs(iso.getAtom(i).getZ()));
        }
        assertTrue(zmax > 0.1, "not flat");

        // The failed input line, SMILES and name, is copied unchanged to the -err file.
        assertEquals("C1CC broken\n", Files.readString(failed));
        assertTrue(err[0].contains("Error 1 @ structure #2:"), err[0]);
        assertTrue(err[0].contains("Success count:        2"), err[0]);

        JsonObject s = JsonParser.parseString(Files.readString(stat)).getAsJsonObject();
        assertEquals(2, s.get("successCount").getAsLong());
        assertEquals(1, s.get("errorCount").getAsLong());
        assertEquals(3, s.get("targetCount").getAsLong());
        // Three invocations for three targets: the failing record went through processing too.
        assertEquals(3, s.getAsJsonObject("timestatProcessing").get("invocationCount").getAsLong());
    }

    @Test
    void ringsComeOutWithPlausibleBondsAndAromaticOnesFlat() throws Exception {
        // CDK's builder took distorted ring templates (bonds up to 1.84 Å) for either ring
        Molecule m = null;
        for (String smiles : new String[] {"C1CCCCC1", "CC(=O)Oc1ccccc1C(=O)O"}) {
            // -src passes one SMILES on the command line; with no -out the SD output goes to
            // standard output, which is imported directly.
            m = MolImporter.importMol(run(new String[1], "-src", smiles));
            for (MolBond b : m.bonds()) {
                double d = MU.vOfAtom3d(b.getAtom1()).minus(MU.vOfAtom3d(b.getAtom2())).length();
                assertTrue(d > 0.95 && d < 1.6, smiles + " bond " + d);
            }
        }
        // After the loop m is aspirin; in CC(=O)Oc1ccccc1C(=O)O the atoms are C0, C1, O2, O3 and
        // then the ring c4 to c9, so torsions under 5 degrees over 4 to 9 mean a flat aromatic
        // ring.
        for (double t : MU.ringTorsionsDeg(m, new int[]{4, 5, 6, 7, 8, 9})) {
            assertTrue(Math.abs(t) < 5, "torsion " + t);
        }
    }

    @Test
    void skipAndMaxCountChooseTheRecords() throws Exception {
        String[] err = new String[1];
        // -skip 2 drops isopropanol and the broken record, leaving acetamide; maxCount 5 exceeds
        // what remains, so one record comes out. -srcprop stores the input line under source, and
        // -timeprop a timing under ms.
        String sdf = run(err, "-in", input(), "-inf", "smiles", "-skip", "2", "-maxCount", "5",
                "-srcprop", "source", "-timeprop", "ms");
        Molecule m = MolImporter.importMol(sdf);
        assertEquals("acetamide", m.getName());
        assertEquals("CC(=O)N acetamide", m.getProperty("source"));
        assertNotNull(m.getProperty("ms"));
        assertEquals(1, sdf.split("\\$\\$\\$\\$").length - 1, sdf);
    }

    @Test
    void helpListsOptionsAndFormats() {
        String[] err = new String[1];
        String out = run(err, "-h");
        for (String s : new String[]{"-src", "-in", "-inf", "-out", "-err", "-skip", "-maxCount", "-opts",
                "-timeprop", "-srcprop", "mol2:", "-verbose", "-stat"}) {
            assertTrue(out.contains(s), s);
        }
    }

    @Test
    void validateRejectsConflictsAndBadValues() {
        CleanerCliParameters p = new CleanerCliParameters();
        // Empty parameters and src alone pass; src with in is a conflict, and an unknown input
        // format or a negative maxCount is rejected.
        CleanerCliParameters.validate(p);
        p.src = "CCO";
        CleanerCliParameters.validate(p);
        p.in = "mols.smi";
        assertThrows(IllegalArgumentException.class, () -> CleanerCliParameters.validate(p));
        p.src = null;
        p.inf = "xyz";
        assertThrows(IllegalArgumentException.class, () -> CleanerCliParameters.validate(p));
        p.inf = "smiles";
        p.maxCount = -1L;
        assertThrows(IllegalArgumentException.class, () -> CleanerCliParameters.validate(p));
    }
}
