/*
 * Reads a 3D cyclobutane from a resource and checks MU's atom vectors and coordinates, its ring
 * torsions, its bond-list text, and its rejection of bad ring orders and bad SMILES.
 */
package com.beldetia.calculations.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class MUTest {

    private static Molecule cyclobutane() throws Exception {
        // The resource is looked up next to MUTest's class, in the same package.
        return new MolImporter(MUTest.class.getResourceAsStream("cyclobutane3d.mol")).read();
    }

    @Test
    void vectorsAndTorsionsOfARead3dMolecule() throws Exception {
        Molecule m = cyclobutane();
        assertEquals(3, m.getDim());
        // The vector from atom 0 to atom 1 has the length of the bond, 1.54.
        V3D bond = MU.vOfAtom3d(m.getAtom(1)).minus(MU.vOfAtom3d(m.getAtom(0)));
        assertEquals(1.54, bond.length(), 1e-9);
        assertArrayEquals(new double[]{1.54, 1.54, 0.3}, MU.atomCoordinates3d(m.getAtom(2)), 1e-9);

        // Atoms given in ring order 0-1-2-3 give one torsion per ring bond, four in all.
        double[] t = MU.ringTorsionsDeg(m, new int[]{0, 1, 2, 3});
        assertEquals(4, t.length);
        // Atom 3 lifted out of the plane puckers the ring: torsions alternate in sign.
        assertEquals(-Math.signum(t[0]), Math.signum(t[1]));
    }

    @Test
    void ringOrderIsChecked() throws Exception {
        Molecule m = cyclobutane();
        // In 0, 2, 1, 3 the neighbours 0 and 2 share no bond, so the order is rejected.
        assertThrows(IllegalArgumentException.class, () -> MU.ringTorsionsRad(m, new int[]{0, 2, 1, 3}));
        assertEquals("0-1:1, 1-2:1, 2-3:1, 3-0:1", MU.bondList(m).toString());
        // "C1CC" never closes ring 1.
        assertThrows(IllegalArgumentException.class, () -> MU.ofSmiles("C1CC"));
    }
}
