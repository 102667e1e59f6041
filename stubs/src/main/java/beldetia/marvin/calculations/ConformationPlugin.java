/* Stand-in for the framework's ConformationPlugin: the lowest-energy conformer of the input, found as in the ConformerPlugin stand-in (CDK's 3D model builder, rotatable bonds turned in 120 degree steps, clashes dropped, a plain steric energy). */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Properties;

/**
 * The lowest-energy conformation of a molecule; its one result type is "structures".
 */
public class ConformationPlugin extends CalculatorPlugin {

    private Molecule input;
    private Molecule conformation;
    private String error = "";

    @Override
    public String getProductName() {
        return "lowestenergyconformer";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
    }

    @Override
    public boolean run() throws PluginException {
        conformation = null;
        error = "";
        try {
            ConformerSearch search = new ConformerSearch(input);
            List<ConformerSearch.Conformer> found = search.search(1);
            conformation = search.toMolecule(found.isEmpty() ? search.getStart() : found.get(0).xyz);
        } catch (PluginException e) {
            error = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {"structures"};
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        if (conformation == null) {
            throw new PluginException("No conformation calculated.");
        }
        return conformation.clone();
    }

    /**
     * @return the lowest-energy conformer
     */
    @Override
    public Molecule getResultMolecule() throws PluginException {
        return (Molecule) getResult("structures", 0);
    }

    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return conformation == null ? new Molecule[0] : new Molecule[] {conformation.clone()};
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}
