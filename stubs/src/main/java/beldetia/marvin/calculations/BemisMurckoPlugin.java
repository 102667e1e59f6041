/* Stand-in for the framework's BemisMurckoPlugin: the Bemis-Murcko framework of a molecule (the ring systems and the chains linking them; side chains and exocyclic atoms pruned, rings by CDK's ring search), the same as the structural frameworks stand-in's bemismurcko type. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Bemis-Murcko framework. The result molecule is the framework (empty if the molecule has no
 * ring); the result (type "framework") is its unique SMILES.
 */
public class BemisMurckoPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"framework"};

    private Molecule mol = null;
    private Molecule framework = null;

    @Override
    public String getProductName() {
        return "bemismurckoframework";
    }

    /**
     * Takes no parameters.
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        framework = null;
    }

    @Override
    public boolean run() throws PluginException {
        framework = StructuralFrameworksPlugin.framework(mol, StructuralFrameworksPlugin.BEMIS_MURCKO);
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return TYPE_RANGE.clone();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        return StructuralFrameworksPlugin.smiles(framework);
    }

    /**
     * @return the framework structure
     * @throws PluginException if the plugin has not run
     */
    @Override
    public Molecule getResultMolecule() throws PluginException {
        return PluginHelper.checkRun(framework);
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}
