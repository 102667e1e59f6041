/* Stand-in for the framework's TopologyAnalyserPlugin: atom and bond counts (hydrogens included), ring count (CDK's smallest set of smallest rings), aromatic atoms and rings (CDK's Daylight aromaticity) and rotatable bonds (CDK's rotatable bonds descriptor). */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;
import java.util.StringTokenizer;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.qsar.descriptors.molecular.RotatableBondsCountDescriptor;
import org.openscience.cdk.qsar.result.IntegerResult;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Counts the topology of a molecule. Result types: atomcount, bondcount, ringcount,
 * aromaticatomcount, aromaticringcount, rotatablebondcount (all by default).
 */
public class TopologyAnalyserPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"atomcount", "bondcount", "ringcount", "aromaticatomcount",
        "aromaticringcount", "rotatablebondcount"};

    private Object[] types = TYPE_RANGE.clone();
    private Molecule mol = null;
    private int[] counts = null;

    @Override
    public String getProductName() {
        return "Topology Analysis";
    }

    /**
     * Reads "type" (comma separated result types) and "precision".
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        String t = params.getProperty("type");
        if (t != null) {
            StringTokenizer st = new StringTokenizer(t, ",");
            types = new Object[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
                String token = st.nextToken().trim().toLowerCase();
                checkType(token, TYPE_RANGE);
                types[i] = token;
            }
        }
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        counts = null;
    }

    @Override
    public boolean run() throws PluginException {
        IAtomContainer ac = CdkStructures.aromatized(mol);
        int h = 0;
        int aromAtoms = 0;
        for (IAtom a : ac.atoms()) {
            h += a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount();
            if (a.isAromatic()) {
                aromAtoms++;
            }
        }
        Cycles sssr = Cycles.sssr(ac);
        int aromRings = 0;
        for (IAtomContainer ring : sssr.toRingSet().atomContainers()) {
            boolean arom = true;
            for (IBond b : ring.bonds()) {
                arom &= b.isAromatic();
            }
            if (arom) {
                aromRings++;
            }
        }
        int atomCount = ac.getAtomCount() + h;
        int bondCount = ac.getBondCount() + h;
        // suppressHydrogens changes the container it is given
        IAtomContainer heavy = AtomContainerManipulator.suppressHydrogens(ac);
        int rot = ((IntegerResult) new RotatableBondsCountDescriptor().calculate(heavy).getValue()).intValue();
        counts = new int[] {atomCount, bondCount, sssr.numberOfCycles(), aromAtoms, aromRings, rot};
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return types;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        PluginHelper.checkRun(counts);
        for (int i = 0; i < TYPE_RANGE.length; i++) {
            if (TYPE_RANGE[i].equalsIgnoreCase(String.valueOf(type))) {
                return counts[i];
            }
        }
        throw new PluginException("Invalid result type: " + type);
    }

    /**
     * @return the number of atoms, hydrogens included
     */
    public int getAtomCount() {
        return counts[0];
    }

    /**
     * @return the number of bonds, those to hydrogens included
     */
    public int getBondCount() {
        return counts[1];
    }

    /**
     * @return the number of rings of the smallest set of smallest rings
     */
    public int getRingCount() {
        return counts[2];
    }

    /**
     * @return the number of aromatic atoms
     */
    public int getAromaticAtomCount() {
        return counts[3];
    }

    /**
     * @return the number of rings of the smallest set whose bonds are all aromatic
     */
    public int getAromaticRingCount() {
        return counts[4];
    }

    /**
     * @return the number of rotatable bonds
     */
    public int getRotatableBondCount() {
        return counts[5];
    }
}
