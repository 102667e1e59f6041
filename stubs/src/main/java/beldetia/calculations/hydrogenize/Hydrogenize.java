/* Stand-in for the framework's Hydrogenize: turns implicit hydrogens into explicit H atoms (appended after the existing atoms, placed beside their atom in 2D and 3D). */
package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Hydrogenize {

    private Hydrogenize() {
    }

    /**
     * Adds one H atom bonded to each atom for each of its implicit hydrogens and sets its implicit
     * count to 0. The new atoms come after all others, so the parities (H last) stay valid.
     */
    public static void convertImplicitHToExplicit(Molecule mol) {
        int n = mol.getAtomCount();
        double length = mol.getDim() == 3 ? 1.09 : 0.6 * meanBondLength(mol);
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            int h = a.isPseudo() ? 0 : a.getImplicitHcount();
            if (h <= 0) {
                continue;
            }
            double[] away = awayFromNeighbours(a);
            // a unit vector across the away direction, in the plane for 2D molecules
            double[] across = Math.abs(away[2]) > 0.9 ? new double[]{1, 0, 0} : unit(-away[1], away[0], 0);
            int slots = h + a.getBondCount();
            for (int k = 0; k < h; k++) {
                // the H atoms fan out around the direction away from the neighbours
                double angle = (k - (h - 1) / 2.0) * (2 * Math.PI / Math.max(slots, 2));
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                MolAtom hy = new MolAtom(1, a.getX() + length * (away[0] * cos + across[0] * sin),
                        a.getY() + length * (away[1] * cos + across[1] * sin),
                        a.getZ() + length * (away[2] * cos + across[2] * sin));
                mol.add(new MolBond(a, hy, 1));
            }
            a.setImplicitHcount(0);
        }
    }

    /** The unit vector from the atom away from its neighbours ((1, 0, 0) if they cancel out). */
    private static double[] awayFromNeighbours(MolAtom a) {
        double[] v = new double[3];
        for (int k = 0; k < a.getBondCount(); k++) {
            MolAtom l = a.getLigand(k);
            double[] d = {l.getX() - a.getX(), l.getY() - a.getY(), l.getZ() - a.getZ()};
            double len = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
            for (int c = 0; c < 3 && len > 0; c++) {
                v[c] -= d[c] / len;
            }
        }
        double len = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return len < 1e-6 ? new double[]{1, 0, 0} : unit(v);
    }

    private static double[] unit(double... v) {
        double len = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new double[]{v[0] / len, v[1] / len, v[2] / len};
    }

    private static double meanBondLength(Molecule mol) {
        double sum = 0;
        for (int k = 0; k < mol.getBondCount(); k++) {
            MolBond b = mol.getBond(k);
            sum += Math.hypot(Math.hypot(b.getAtom1().getX() - b.getAtom2().getX(),
                    b.getAtom1().getY() - b.getAtom2().getY()), b.getAtom1().getZ() - b.getAtom2().getZ());
        }
        return mol.getBondCount() == 0 || sum == 0 ? 1.0 : sum / mol.getBondCount();
    }
}
