/* Stand-in for the framework's MajorMicrospeciesPlugin: the pKa stand-in's microspecies at the given pH (7.4 if none is given), sorted by their Henderson-Hasselbalch share; the major one is the first. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

/**
 * The major microspecies of a molecule at a pH.
 */
public class MajorMicrospeciesPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"major-ms"};

    private double pH = Double.NaN;
    private Molecule input = null;
    private Molecule[] microspecies = new Molecule[0];
    private double[] distribution = new double[0];
    private Integer[] sorted = new Integer[0];

    @Override
    public String getProductName() {
        return "majormicrospecies";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        String s = PluginHelper.pH(params);
        pH = s != null && !s.isEmpty() ? Double.parseDouble(s) : Double.NaN;
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
        microspecies = new Molecule[0];
        distribution = new double[0];
        sorted = new Integer[0];
    }

    @Override
    public boolean run() throws PluginException {
        if (input == null) {
            throw new PluginException("No input molecule.");
        }
        pKaPlugin pka = new pKaPlugin();
        pka.setMolecule(input);
        pka.setpH(Double.isNaN(pH) ? 7.4 : pH);
        if (!pka.run()) {
            return false;
        }
        int n = pka.getMsCount();
        microspecies = new Molecule[n];
        distribution = new double[n];
        sorted = new Integer[n];
        for (int i = 0; i < n; i++) {
            microspecies[i] = pka.getMsMolecule(i);
            distribution[i] = pka.getSingleMsDistribution(i);
            sorted[i] = i;
        }
        Arrays.sort(sorted, Comparator.comparingDouble(i -> -distribution[i]));
        return true;
    }

    /**
     * @return the pH, NaN if none was given
     */
    public double getpH() {
        return pH;
    }

    public int getMicrospeciesCount() {
        return microspecies.length;
    }

    /**
     * @param index microspecies index, in the pKa plugin's order
     * @return a copy of the microspecies
     */
    public Molecule getMicrospecies(int index) {
        return microspecies[index].clone();
    }

    /**
     * @return the microspecies of the largest share
     */
    public Molecule getMajorMicrospecies() {
        return getSortedMicrospecies(0);
    }

    /**
     * @param index rank by share, 0 for the major microspecies
     * @return a copy of the microspecies of that rank
     */
    public Molecule getSortedMicrospecies(int index) {
        return microspecies[sorted[index]].clone();
    }

    /**
     * @param index rank by share
     * @return the share in percent of the microspecies of that rank
     */
    public double getSortedMsDistribution(int index) {
        return distribution[sorted[index]];
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {"major-ms"};
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        if (microspecies.length == 0) {
            throw new PluginException("No microspecies.");
        }
        return getMajorMicrospecies();
    }

    /**
     * @return the major microspecies
     */
    @Override
    public Molecule getResultMolecule() throws PluginException {
        return (Molecule) getResult("major-ms", 0);
    }

    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return new Molecule[] {getMajorMicrospecies()};
    }
}
