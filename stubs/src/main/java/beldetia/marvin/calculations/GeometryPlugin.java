/* Stand-in for the framework's GeometryPlugin: a 3D structure with explicit hydrogens (the input's coordinates, or CDK's 3D model builder), the molecular volume by CDK's VABC volume, and hydrogen bonds: an H on N or O within 2.5 Å of an N or O acceptor at least four bonds away. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.volume.VABCVolume;
import org.openscience.cdk.graph.ShortestPaths;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Geometry of the 3D structure. Result types: volume (Å³) and hbondcount (both by default). The
 * result molecule is the 3D structure with explicit hydrogens; {@link #getHBond(int)} gives atom
 * indexes into it.
 */
public class GeometryPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"volume", "hbondcount"};
    /** Largest hydrogen to acceptor distance of a hydrogen bond, Å. */
    private static final double HBOND_DISTANCE = 2.5;

    private List<Object> types = new ArrayList<>(Arrays.asList((Object[]) TYPE_RANGE));
    private boolean calculateVolume = true;
    private Molecule mol = null;
    private IAtomContainer structure = null;
    private double volume = Double.NaN;
    private final List<int[]> hbonds = new ArrayList<>();

    @Override
    public String getProductName() {
        return "Geometry";
    }

    /**
     * Reads "type" (comma separated result types) and "precision".
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        String t = params.getProperty("type");
        if (t != null) {
            types.clear();
            StringTokenizer st = new StringTokenizer(t, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim().toLowerCase();
                checkType(token, TYPE_RANGE);
                types.add(token);
            }
            calculateVolume = types.contains("volume");
        }
        setDoublePrecision(params.getProperty("precision"));
    }

    /**
     * Sets whether the volume is calculated (and is a result type).
     * @param calc true to calculate the volume
     */
    public void setCalculateVolume(boolean calc) {
        calculateVolume = calc;
        if (calc && !types.contains("volume")) {
            types.add(0, "volume");
        } else if (!calc) {
            types.remove("volume");
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        structure = null;
    }

    @Override
    public boolean run() throws PluginException {
        volume = Double.NaN;
        if (calculateVolume) {
            try {
                volume = VABCVolume.calculate(CdkStructures.aromatized(mol));
            } catch (CDKException e) {
                throw new PluginException(e);
            }
        }
        if (structure == null) {
            structure = CdkStructures.build(mol);
        }
        findHBonds();
        return true;
    }

    /** Hydrogens on N or O within 2.5 Å of an N or O four or more bonds away. */
    private void findHBonds() {
        hbonds.clear();
        for (int h = 0; h < structure.getAtomCount(); h++) {
            IAtom ha = structure.getAtom(h);
            if (ha.getAtomicNumber() != 1 || structure.getConnectedAtomsCount(ha) != 1
                    || !isNO(structure.getConnectedAtomsList(ha).get(0))) {
                continue;
            }
            ShortestPaths paths = new ShortestPaths(structure, ha);
            for (int a = 0; a < structure.getAtomCount(); a++) {
                IAtom acc = structure.getAtom(a);
                if (!isNO(acc) || ha.getPoint3d().distance(acc.getPoint3d()) > HBOND_DISTANCE) {
                    continue;
                }
                int d = paths.distanceTo(a);
                if (d >= 4) {
                    hbonds.add(new int[] {h, a});
                }
            }
        }
    }

    private static boolean isNO(IAtom a) {
        int z = a.getAtomicNumber() == null ? 0 : a.getAtomicNumber();
        return z == 7 || z == 8;
    }

    @Override
    public Object[] getResultTypes() {
        return types.toArray();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        PluginHelper.checkRun(structure);
        if ("volume".equalsIgnoreCase(String.valueOf(type))) {
            return volume;
        }
        return hbonds.size();
    }

    /**
     * @return the 3D structure with explicit hydrogens, the results as properties named after
     * their types
     * @throws PluginException if a result cannot be had
     */
    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        PluginHelper.checkRun(structure);
        Molecule m = CdkMolecules.fromCdk(structure);
        m.setName(mol.getName());
        for (Object type : types) {
            m.setProperty(String.valueOf(type), getResultAsString(type, 0, getResult(type, 0)));
        }
        return new Molecule[] {m};
    }

    /**
     * @return the molecular volume (Å³), NaN if it was not calculated
     */
    public double getVolume() {
        return volume;
    }

    /**
     * @return the number of hydrogen bonds of the 3D structure
     */
    public int getHBondCount() {
        return hbonds.size();
    }

    /**
     * @param i index of the hydrogen bond
     * @return indexes of the hydrogen and the acceptor atom in the result molecule
     */
    public int[] getHBond(int i) {
        return hbonds.get(i).clone();
    }
}
