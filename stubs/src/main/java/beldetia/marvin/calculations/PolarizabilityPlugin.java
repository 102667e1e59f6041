/* Stand-in for the framework's PolarizabilityPlugin: the mean molecular polarizability (Å³) by CDK's Polarizability (Kang and Jhon's atomic contributions, hydrogens included). */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

import org.openscience.cdk.charges.Polarizability;

/**
 * Mean molecular polarizability. Result type: molpol.
 */
public class PolarizabilityPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"molpol"};

    private Molecule mol = null;
    private double molPol = Double.NaN;

    @Override
    public String getProductName() {
        return "polarizability";
    }

    /**
     * Reads "precision".
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        molPol = Double.NaN;
    }

    @Override
    public boolean run() throws PluginException {
        molPol = new Polarizability().calculateKJMeanMolecularPolarizability(CdkStructures.aromatized(mol));
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return TYPE_RANGE.clone();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        return molPol;
    }

    @Override
    public String getTypeString(Object type) {
        return "Molecular Polarizability";
    }

    /**
     * @return the mean molecular polarizability of the last run, Å³
     */
    public double getMolPolarizability() {
        return molPol;
    }
}
