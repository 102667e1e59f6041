/* Stand-in for the framework's StructuralFrameworksPlugin: the framework of a molecule as a structure: type bemismurcko (Bemis-Murcko framework: the ring systems and the chains linking them; side chains and exocyclic atoms pruned), ringsystems (all ring systems) or largestringsystem (the one with most atoms); rings found by CDK's ring search, cut atoms get hydrogens for the lost bonds. */
package beldetia.marvin.calculations;

import beldetia.formats.MolExporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.openscience.cdk.ringsearch.RingSearch;

/**
 * Structural framework of a molecule. The result molecule is the framework (empty if the
 * molecule has no ring); the result (type "framework") is its unique SMILES.
 */
public class StructuralFrameworksPlugin extends CalculatorPlugin {

    /** Framework type: Bemis-Murcko framework. */
    static final String BEMIS_MURCKO = "bemismurcko";
    private static final String[] FRAMEWORK_TYPES = {BEMIS_MURCKO, "ringsystems", "largestringsystem"};
    private static final String[] TYPE_RANGE = {"framework"};

    private String frameworkType = BEMIS_MURCKO;
    private Molecule mol = null;
    private Molecule framework = null;

    @Override
    public String getProductName() {
        return "frameworks";
    }

    /**
     * Reads "type" (bemismurcko, ringsystems or largestringsystem).
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        String t = params.getProperty("type");
        if (t != null) {
            checkType(t, FRAMEWORK_TYPES);
            frameworkType = t.toLowerCase();
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        framework = null;
    }

    @Override
    public boolean run() throws PluginException {
        framework = framework(mol, frameworkType);
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return TYPE_RANGE.clone();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        return smiles(framework);
    }

    /**
     * @return the framework structure
     * @throws PluginException if the plugin has not run
     */
    @Override
    public Molecule getResultMolecule() throws PluginException {
        return PluginHelper.checkRun(framework);
    }

    /** The unique SMILES of a framework, "" for an empty one. */
    static String smiles(Molecule framework) throws PluginException {
        PluginHelper.checkRun(framework);
        try {
            return framework.isEmpty() ? "" : MolExporter.exportToFormat(framework, "smiles:u");
        } catch (IOException e) {
            throw new PluginException(e);
        }
    }

    /**
     * The framework of a molecule.
     * @param mol the molecule
     * @param type bemismurcko, ringsystems or largestringsystem
     * @return the framework: a copy of the molecule's atoms in it, with their coordinates
     */
    static Molecule framework(Molecule mol, String type) {
        RingSearch rs = new RingSearch(CdkMolecules.toCdk(mol));
        int n = mol.getAtomCount();
        boolean[] keep = new boolean[n];
        if (BEMIS_MURCKO.equals(type)) {
            for (int i = 0; i < n; i++) {
                keep[i] = true;
            }
            boolean pruned = true;
            while (pruned) {
                pruned = false;
                for (int i = 0; i < n; i++) {
                    if (keep[i] && !rs.cyclic(i) && keptDegree(mol, i, keep) <= 1) {
                        keep[i] = false;
                        pruned = true;
                    }
                }
            }
        } else {
            int[][] systems = concat(rs.fused(), rs.isolated());
            int largest = -1;
            for (int s = 0; s < systems.length; s++) {
                if (largest < 0 || systems[s].length > systems[largest].length) {
                    largest = s;
                }
            }
            for (int s = 0; s < systems.length; s++) {
                if (s == largest || !"largestringsystem".equals(type)) {
                    for (int i : systems[s]) {
                        keep[i] = true;
                    }
                }
            }
        }
        return extract(mol, keep, BEMIS_MURCKO.equals(type) ? null : rs);
    }

    private static int[][] concat(int[][] a, int[][] b) {
        int[][] c = new int[a.length + b.length][];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int keptDegree(Molecule mol, int i, boolean[] keep) {
        MolAtom a = mol.getAtom(i);
        int d = 0;
        for (int k = 0; k < a.getBondCount(); k++) {
            if (keep[mol.indexOf(a.getLigand(k))]) {
                d++;
            }
        }
        return d;
    }

    /**
     * A copy of the molecule with the kept atoms only; each kept atom gets a hydrogen per order of
     * a bond it lost.
     * @param rings if not null, the bonds between kept atoms that are in no ring are cut too
     */
    private static Molecule extract(Molecule mol, boolean[] keep, RingSearch rings) {
        Molecule m = mol.clone();
        m.setName(mol.getName());
        int n = mol.getAtomCount();
        int[] extraH = new int[n];
        List<MolBond> cut = new ArrayList<>();
        for (int k = 0; k < mol.getBondCount(); k++) {
            MolBond b = mol.getBond(k);
            int i = mol.indexOf(b.getAtom1());
            int j = mol.indexOf(b.getAtom2());
            int order = b.getType() == MolBond.AROMATIC ? 1 : b.getType();
            if (keep[i] && keep[j] && rings != null && !rings.cyclic(i, j)) {
                extraH[i] += order;
                extraH[j] += order;
                cut.add(m.getBond(k));
            } else if (keep[i] && !keep[j]) {
                extraH[i] += order;
            } else if (keep[j] && !keep[i]) {
                extraH[j] += order;
            }
        }
        cut.forEach(m::removeBond);
        MolAtom[] atoms = m.getAtomArray();
        for (int i = 0; i < n; i++) {
            if (keep[i] && extraH[i] > 0) {
                atoms[i].setImplicitHcount(atoms[i].getImplicitHcount() + extraH[i]);
                m.setParity(i, 0);
            }
        }
        for (int i = n - 1; i >= 0; i--) {
            if (!keep[i]) {
                m.removeAtom(atoms[i]);
            }
        }
        return m;
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}
