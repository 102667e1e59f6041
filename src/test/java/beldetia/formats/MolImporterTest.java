package beldetia.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MolImporterTest {

    private static InputStream res(String name) {
        return MolImporterTest.class.getResourceAsStream(name);
    }

    @Test
    void smilesReadAndWrittenBack() throws IOException {
        Molecule m = MolImporter.importMol("[13CH3][C@@H](N)C(=O)[O-] alanine", "smiles");
        assertEquals(6, m.getAtomCount());
        assertEquals(5, m.getBondCount());
        assertEquals(13, m.getAtom(0).getMassno());
        assertEquals(-1, m.getTotalCharge());
        assertEquals("alanine", m.getName());
        assertEquals(1, m.getAtom(1).getImplicitHcount());
        int parity = m.getParity(1);
        assertTrue(parity == 1 || parity == 2);

        String smi = MolExporter.exportToFormat(m, "smiles");
        Molecule back = MolImporter.importMol(smi, "smiles");
        assertEquals(parity, back.getParity(1));
        assertEquals(MolExporter.exportToFormat(m, "cxsmiles:u"), MolExporter.exportToFormat(back, "cxsmiles:u"));

        // The other configuration gives another unique SMILES.
        Molecule mirror = m.clone();
        mirror.setParity(1, 3 - parity);
        assertTrue(!MolExporter.exportToFormat(m, "cxsmiles:u").equals(MolExporter.toFormat(mirror, "cxsmiles:u")));
        // The same molecule written from another atom order gives the same unique SMILES.
        assertEquals(MolExporter.toFormat(MolImporter.importMol("N[C@@H](C)C(=O)O"), "smiles:u"),
                MolExporter.toFormat(MolImporter.importMol("C[C@H](N)C(O)=O"), "smiles:u"));
    }

    @Test
    void molfileReadAndWrittenBack() throws IOException {
        Molecule m = new MolImporter(res("alanine.mol")).read();
        assertEquals(2, m.getDim());
        assertEquals(-1, m.getAtom(3).getCharge());
        assertEquals(1, m.getAtom(5).getCharge());
        assertEquals(13, m.getAtom(1).getMassno());
        assertEquals(MolBond.UP, m.getBond(4).getFlags() & MolBond.STEREO1_MASK);
        int parity = m.getParity(0);
        assertTrue(parity == 1 || parity == 2);
        assertTrue(m.isAbsStereo());

        String mol = MolExporter.exportToFormat(m, "mol");
        Molecule back = MolImporter.importMol(mol);
        assertEquals(m.getAtomCount(), back.getAtomCount());
        assertEquals(m.getBondCount(), back.getBondCount());
        assertEquals(parity, back.getParity(0));
        assertEquals(0, back.getTotalCharge());
        assertEquals(13, back.getAtom(1).getMassno());
        assertEquals(MolExporter.exportToFormat(m, "cxsmiles:u"), MolExporter.exportToFormat(back, "cxsmiles:u"));

        // A changed parity gets wedges that show it.
        m.setParity(0, 3 - parity);
        assertEquals(3 - parity, MolImporter.importMol(MolExporter.exportToFormat(m, "mol")).getParity(0));
    }

    @Test
    void enhancedStereoGroupsKeptThroughSdf() throws IOException {
        Molecule m = MolImporter.importMol("C[C@H](O)[C@@H](C)N |&1:1,o1:3|", "cxsmiles");
        assertEquals(3, m.getAtom(1).getStereoGroupType());
        assertEquals(2, m.getAtom(3).getStereoGroupType());
        assertTrue(!m.isAbsStereo());
        String sdf = MolExporter.exportToFormat(m, "sdf");
        assertTrue(sdf.contains("V3000"));
        Molecule back = MolImporter.importMol(sdf);
        assertEquals(MolExporter.exportToFormat(m, "cxsmiles:u"), MolExporter.exportToFormat(back, "cxsmiles:u"));
    }

    @Test
    void twoRecordSdfReadAndWrittenBack() throws IOException {
        MolImporter mi = new MolImporter(res("two.sdf"));
        Molecule m1 = mi.read();
        Molecule m2 = mi.read();
        assertNull(mi.read());
        mi.close();
        assertEquals("ethanol", m1.getName());
        assertEquals("two\nlines", m1.getProperty("NOTE"));
        assertEquals("2", m2.getProperty("ID"));
        assertEquals(4, m2.getAtom(0).getImplicitHcount());

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MolExporter me = new MolExporter(bos, "sdf");
        me.write(m1);
        me.write(m2);
        me.close();
        MolImporter again = new MolImporter(new java.io.ByteArrayInputStream(bos.toByteArray()), "sdf");
        Molecule b1 = again.read();
        Molecule b2 = again.read();
        assertNull(again.read());
        assertEquals("1", b1.getProperty("ID"));
        assertEquals("two\nlines", b1.getProperty("NOTE"));
        assertEquals(1, b2.getTotalCharge());
        assertEquals(m1.getFormula(), b1.getFormula());
    }

    @Test
    void mrvStreamKeepsAtomsBondsAndProperties() throws IOException {
        Molecule m = MolImporter.importMol("c1ccc[nH]1 pyrrole", "smiles");
        m.setProperty("HTML", "a<b>");
        Molecule ala = new MolImporter(res("alanine.mol")).read();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MolExporter me = new MolExporter(bos, "mrv");
        me.write(m);
        me.write(ala);
        me.close();

        MolImporter mi = new MolImporter(new java.io.ByteArrayInputStream(bos.toByteArray()));
        Molecule back = mi.read();
        Molecule back2 = mi.read();
        assertNull(mi.read());
        assertEquals("a<b>", back.getProperty("HTML"));
        assertEquals(MolBond.AROMATIC, back.getBond(0).getType());
        assertEquals(MolExporter.exportToFormat(m, "smiles:u"), MolExporter.exportToFormat(back, "smiles:u"));
        assertEquals(2, back2.getDim());
        assertEquals(ala.getParity(0), back2.getParity(0));
        assertEquals(13, back2.getAtom(1).getMassno());
        assertEquals(-1, back2.getAtom(3).getCharge());
        assertEquals(ala.getAtom(3).getX(), back2.getAtom(3).getX(), 1e-9);
    }

    @Test
    void fragmentsKeepAtomsOrCopyThem() throws IOException {
        Molecule m = MolImporter.importMol("CCO.[Na+].Cl", "smiles");
        assertEquals(3, m.getFragCount(1));
        Molecule[] frags = m.convertToFrags();
        assertEquals("C2H6O", frags[0].getFormula());
        assertEquals(5, m.getAtomCount());

        Molecule scratch = m.clone();
        MolAtom cl = scratch.getAtom(4);
        Molecule frag = scratch.findFrag(4, 1, new Molecule());
        assertEquals(1, frag.getAtomCount());
        assertEquals(0, frag.indexOf(cl));
        assertEquals(1, cl.getImplicitHcount());
    }

    @Test
    void smartsGivesAQuery() throws IOException {
        Molecule q = MolImporter.importMol("[CX4;H2]([#6])[O:1]", "smarts");
        assertTrue(q.isQuery());
        assertEquals(1, q.getAtom(2).getAtomMap());
        assertEquals(8, q.getAtom(2).getAtno());
        assertEquals("[CX4;H2]([#6])[O:1]", MolExporter.exportToFormat(q, "smarts"));
        assertThrows(MolFormatException.class, () -> MolImporter.importMol("[CX4;H2", "smarts"));
    }

    @Test
    void unreadableInputGivesMolFormatException() {
        assertThrows(MolFormatException.class, () -> MolImporter.importMol("C1CC(", "smiles"));
        assertThrows(MolFormatException.class, () -> MolImporter.importMol("not a molecule at all"));
        assertThrows(MolFormatException.class, () -> MolImporter.importMol("", null));
    }

    @Test
    void dearomatizedSdfAndAromatize() throws IOException {
        Molecule m = MolImporter.importMol("c1ccccc1O", "smiles");
        String sdf = MolExporter.exportToFormat(m, "sdf:-a");
        Molecule k = MolImporter.importMol(sdf);
        assertTrue(k.bonds().stream().noneMatch(b -> b.getType() == MolBond.AROMATIC));
        k.aromatize();
        assertEquals(6, k.bonds().stream().filter(b -> b.getType() == MolBond.AROMATIC).count());
        assertEquals(94.11, k.getMass(), 0.01);
        MolAtom o = k.getAtom(6);
        assertEquals(1, o.getImplicitHcount());
    }
}
