/* Stand-in for the framework's MolFragLoader: fuses the molecules of a range of an iterator into one molecule, as fragments set side by side. */
package beldetia.marvin.util;

import beldetia.common.util.IntRange;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Iterator;

/**
 * Copies of the molecules in the range (1-based) become fragments of one molecule; each is moved
 * to the right of the previous one (molecules without coordinates keep none).
 */
public class MolFragLoader {

    private static final double GAP = 2.0;

    private IntRange range;
    private Iterator<Molecule> iterator;

    public void setRange(IntRange range) {
        this.range = range;
    }

    public void setIterator(Iterator<Molecule> iterator) {
        this.iterator = iterator;
    }

    public Molecule loadFrags() {
        Molecule fused = new Molecule();
        double x0 = 0;
        int dim = 0;
        for (int k = 1; iterator != null && iterator.hasNext(); k++) {
            Molecule m = iterator.next();
            if (range != null && !range.contains(k)) {
                continue;
            }
            Molecule c = m.clone();
            dim = Math.max(dim, c.getDim());
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            for (MolAtom a : c.getAtomArray()) {
                minX = Math.min(minX, a.getX());
                maxX = Math.max(maxX, a.getX());
            }
            for (MolAtom a : c.getAtomArray()) {
                a.setX(a.getX() - minX + x0);
            }
            x0 += c.getAtomCount() == 0 ? 0 : maxX - minX + GAP;
            MolBond[] bonds = c.getBondArray();
            MolAtom[] atoms = c.getAtomArray();
            for (MolBond b : bonds) {
                c.removeBond(b);
            }
            for (MolAtom a : atoms) {
                c.removeAtom(a);
                fused.add(a);
            }
            for (MolBond b : bonds) {
                fused.add(b);
            }
        }
        fused.setDim(dim);
        return fused;
    }
}
