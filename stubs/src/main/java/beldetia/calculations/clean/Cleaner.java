/* Stand-in for the framework's Cleaner: new coordinates for a molecule, 2D by CDK's structure diagram generator (wedges drawn for its parities), 3D by Clean3D. */
package beldetia.calculations.clean;

import beldetia.struc.CdkMolecules;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public final class Cleaner {

    private Cleaner() {
    }

    public static boolean clean(MoleculeGraph mol, int dim) {
        return clean(mol, dim, null);
    }

    /**
     * Cleans the molecule in place to the given dimension: 0 drops the coordinates, 2 lays it out
     * flat, 3 builds it in space (see Clean3D; the "Energy" property is set). The options are
     * accepted as the callers pass them; the stand-in has one setting.
     *
     * @return whether the molecule got coordinates
     */
    public static boolean clean(MoleculeGraph mol, int dim, String opts) {
        Molecule m = (Molecule) mol;
        if (dim == 3) {
            return new Clean3D().optimization3D(m, opts, null) == 0;
        }
        if (dim != 2) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                m.getAtom(i).setXYZ(0, 0, 0);
            }
            m.setDim(0);
            return true;
        }
        IAtomContainer ac = CdkMolecules.toCdk(m);
        try {
            CdkMolecules.kekulizeIfNeeded(ac);
            for (int i = 0; i < ac.getAtomCount(); i++) {
                ac.getAtom(i).setPoint2d(null);
                ac.getAtom(i).setPoint3d(null);
            }
            new StructureDiagramGenerator().generateCoordinates(ac);
        } catch (CDKException | RuntimeException e) {
            return false;
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            Point2d p = ac.getAtom(i).getPoint2d();
            m.getAtom(i).setXYZ(p.x, p.y, 0);
        }
        m.setDim(2);
        // the layout's wedges show the parities; wavy bonds stay
        for (int k = 0; k < m.getBondCount(); k++) {
            MolBond b = m.getBond(k);
            if ((b.getFlags() & MolBond.STEREO1_MASK) == MolBond.WAVY) {
                continue;
            }
            IBond cb = ac.getBond(k);
            int wedge = cb.getStereo() == IBond.Stereo.UP ? MolBond.UP : cb.getStereo() == IBond.Stereo.DOWN ? MolBond.DOWN : 0;
            if (wedge != 0 && ac.indexOf(cb.getBegin()) != m.indexOf(b.getAtom1())) {
                b.swap();
            }
            b.setFlags(wedge, MolBond.STEREO1_MASK);
        }
        return true;
    }
}
