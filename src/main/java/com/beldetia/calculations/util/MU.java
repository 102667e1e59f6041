package com.beldetia.calculations.util;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Arrays;

/**
 * Molecule related utility methods.
 */
public final class MU {

    private MU() {
    }

    /**
     * Torsions around a closed ring given in cyclic order. Entry i is the dihedral of atoms i-1,
     * i, i+1, i+2, indices taken with wrap-around. Example for 4 atoms: entry 0 uses atoms[3],
     * atoms[0], atoms[1], atoms[2].
     * Calculates the torsions of a ring, in radians.
     * Uses {@code V3D.dihedralRad} for calculating torsions.
     * @param m molecule containing a ring
     * @param atoms atom ID's in the ring, in ring order, indexed from 0
     * @return the torsion angles within the ring, in the same order
     * as the atoms were listed in the given {@code atoms} array, corresponding
     * to the {@code atoms[i-1]-atoms[i]-atoms[i+1]-atoms[i+2]} path
     * within the ring, for every i=0..{@code atoms.length-1} in a
     * circular manner.
     */
    public static double[] ringTorsionsRad(Molecule m, int[] atoms) {
        // Three atoms give no dihedral, since four distinct positions are needed.
        if (atoms.length < 4) {
            throw new IllegalArgumentException("At least 4 atoms expected");
        }
        // Checks every consecutive pair, including last back to first, so an open chain is
        // rejected.
        for (int i = 0; i < atoms.length; i++) {
            int a1 = atoms[i];
            int a2 = atoms[(i + 1) % atoms.length];
            if (m.getAtom(a1).getBondTo(m.getAtom(a2)) == null) {
                throw new IllegalArgumentException("No bond between atom " + a1 + " and " + a2);
            }
        }
        // Coordinates are taken for all atoms, and atom indices index them directly.
        double[][] coords = atomCoordinates3d(m);
        double[] ret = new double[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            // Indices wrap in both directions. For a five-atom ring with i = 0, the path is
            // atoms[4], atoms[0], atoms[1], atoms[2].
            ret[i] = V3D.dihedralRad(
                    coords[atoms[(i == 0 ? atoms.length - 1 : i - 1)]],
                    coords[atoms[i]],
                    coords[atoms[(i + 1) % atoms.length]],
                    coords[atoms[(i + 2) % atoms.length]]);
        }
        return ret;
    }

    /**
     * Calculates the torsions of a ring, in degrees.
     * Uses {@link #ringTorsionsRad(Molecule, int[])}.
     * @param m molecule containing a ring
     * @param atoms atom ID's in the ring, in ring order, indexed from 0
     * @return the torsion angles within the ring, in the same order
     * as the atoms were listed in the given {@code atoms} array, corresponding
     * to the {@code atoms[i-1]-atoms[i]-atoms[i+1]-atoms[i+2]} path
     * within the ring, for every i=0..{@code atoms.length-1} in a
     * circular manner.
     */
    public static double[] ringTorsionsDeg(Molecule m, int[] atoms) {
        return V3D.RADS_TO_DEGS.apply(ringTorsionsRad(m, atoms));
    }

    /**
     * Parse failures become IllegalArgumentException, with the input text and the cause kept.
     */
    public static Molecule ofSmiles(String smiles) {
        try {
            return MolImporter.importMol(smiles, "smiles");
        } catch (MolFormatException e) {
            throw new IllegalArgumentException("Error parsing SMILES \"" + smiles + "\": " + e.getMessage(), e);
        }
    }

    /**
     * The format is left for MolImporter to detect from the source text.
     */
    public static Molecule ofMolSource(String src) {
        try {
            return MolImporter.importMol(src);
        } catch (MolFormatException e) {
            throw new IllegalArgumentException("Error parsing source \"" + src + "\": " + e.getMessage(), e);
        }
    }

    public static String toSmiles(Molecule m) {
        try {
            return MolExporter.exportToFormat(m, "smiles");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static int[] atnoArray(Molecule m) {
        int[] ret = new int[m.getAtomCount()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = m.getAtom(i).getAtno();
        }
        return ret;
    }

    public static double[][] atomCoordinates3d(Molecule m) {
        // Rows follow the molecule's atom indices, so ring atom IDs can index this array directly.
        double[][] ret = new double[m.getAtomCount()][3];
        for (int i = 0; i < ret.length; i++) {
            MolAtom ai = m.getAtom(i);
            ret[i] = new double[]{ai.getX(), ai.getY(), ai.getZ()};
        }
        return ret;
    }

    public static double[] atomCoordinates3d(MolAtom a) {
        return new double[]{a.getX(), a.getY(), a.getZ()};
    }

    public static V3D vOfAtom3d(MolAtom a) {
        return V3D.v(atomCoordinates3d(a));
    }

    public static int[][] ctab(Molecule m) {
        // Deep-copied, so changes to the result leave the molecule's connection table untouched.
        return U.deepCopyOf(m.getCtab());
    }

    public static BondList bondList(Molecule m) {
        return new BondList(m);
    }

    /**
     * Parallel arrays indexed by bond: atom indices of each end and the bond type.
     */
    public static class BondList {

        public final int[] atom1;
        public final int[] atom2;
        public final int[] order;

        /**
         * Bonds are stored as atom indices, so the lists compare by position. The same bonds in a
         * different order or direction do not match.
         */
        public BondList(Molecule m) {
            int bc = m.getBondCount();
            atom1 = new int[bc];
            atom2 = new int[bc];
            order = new int[bc];
            for (int i = 0; i < bc; i++) {
                MolBond bi = m.getBond(i);
                // Atom indices follow the molecule's current atom order, so lists match only when
                // atoms and bonds are ordered alike.
                atom1[i] = m.indexOf(bi.getAtom1());
                atom2[i] = m.indexOf(bi.getAtom2());
                order[i] = bi.getType();
            }
        }

        public boolean matches(BondList other, boolean ignoreBondOrders) {
            // Compared by position and direction; the same bonds listed in another order, or with
            // ends swapped, do not match.
            return (Arrays.equals(atom1, other.atom1)
                    && Arrays.equals(atom2, other.atom2)
                    && (ignoreBondOrders
                    || Arrays.equals(order, other.order)));
        }

        public boolean strictEquals(BondList other) {
            return Arrays.equals(atom1, other.atom1)
                    && Arrays.equals(atom2, other.atom2)
                    && Arrays.equals(order, other.order);
        }

        @Override
        public String toString() {
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < atom1.length; i++) {
                if (i > 0) {
                    ret.append(", ");
                }
                // Format "a1-a2:order", for example "0-1:2, 1-2:1".
                ret.append(atom1[i]).append('-').append(atom2[i]).append(':').append(order[i]);
            }
            return ret.toString();
        }
    }

}
