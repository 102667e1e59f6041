/* Stand-in for the framework's ConformerPlugin: conformers of the input built by CDK's 3D model builder, its rotatable bonds turned in 120 degree steps, clashing shapes dropped, ordered by a plain steric energy (a Lennard-Jones term, since CDK has no force field energy). */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Conformers of a molecule. Parameters: "type" (structures, count or hasvalidconformer) and
 * "maxconformers" (the largest number of conformers, 100 by default).
 */
public class ConformerPlugin extends CalculatorPlugin {

    /** Name of the property {@link #getConformerWithConformerInfoProperty(int)} sets. */
    private static final String INFO_PROPERTY = "CONFORMER_INFO";
    private static final String[] TYPES = {"structures", "count", "hasvalidconformer"};

    private String type = "structures";
    private int maxConformers = 100;
    private Molecule input;
    private final List<Molecule> conformers = new ArrayList<>();
    private final List<Double> energies = new ArrayList<>();
    private String error = "";

    @Override
    public String getProductName() {
        return "Conformers";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        type = params.getProperty("type", "structures").trim().toLowerCase(Locale.ENGLISH);
        checkType(type, TYPES);
        try {
            maxConformers = Integer.parseInt(params.getProperty("maxconformers", "100").trim());
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid maxconformers: " + params.getProperty("maxconformers"));
        }
        if (maxConformers < 1) {
            throw new PluginException("maxconformers must be positive: " + maxConformers);
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
    }

    @Override
    public boolean run() throws PluginException {
        conformers.clear();
        energies.clear();
        error = "";
        try {
            ConformerSearch search = new ConformerSearch(input);
            for (ConformerSearch.Conformer c : search.search(maxConformers)) {
                conformers.add(search.toMolecule(c.xyz));
                energies.add(c.energy);
            }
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

    /**
     * @return the number of conformers found
     */
    public int getConformerCount() {
        return conformers.size();
    }

    /**
     * @return true if at least one conformer was found
     */
    public boolean hasValidConformer() {
        return !conformers.isEmpty();
    }

    /**
     * @param i conformer index, the lowest energy first
     * @return the conformer
     * @throws PluginException if there is no such conformer
     */
    public Molecule getConformer(int i) throws PluginException {
        if (i < 0 || i >= conformers.size()) {
            throw new PluginException("No conformer " + i + " (count: " + conformers.size() + ").");
        }
        return conformers.get(i).clone();
    }

    /**
     * The conformer with the property CONFORMER_INFO: one line per conformer with its index and
     * steric energy (kcal/mol).
     * @param i conformer index
     * @return the conformer with the property
     * @throws PluginException if there is no such conformer
     */
    public Molecule getConformerWithConformerInfoProperty(int i) throws PluginException {
        Molecule m = getConformer(i);
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < energies.size(); k++) {
            sb.append(k == 0 ? "" : "\n").append(k + 1).append(' ').append(format(energies.get(k)));
        }
        m.setProperty(INFO_PROPERTY, sb.toString());
        return m;
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {type};
    }

    @Override
    public int getResultCount(Object type) {
        return "structures".equals(type) ? conformers.size() : 1;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        if ("count".equals(type)) {
            return conformers.size();
        }
        if ("hasvalidconformer".equals(type)) {
            return hasValidConformer();
        }
        return getConformer(index);
    }

    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return PluginHelper.copies(conformers, conformers.size());
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}
