/* Stand-in for the framework's HergPlugin: a plain hERG score, activity = 3.5 + 0.4 x logP + 0.25 x max(0, pKa_b - 6), with logP from the logP stand-in and pKa_b the most basic pKa of the pKa stand-in (no term without a basic site); class 1 (blocker) when the activity is at least 5.0, else 0. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * hERG channel blocking activity score and class.
 */
public class HergPlugin extends CalculatorPlugin {

    private static final double CLASS_THRESHOLD = 5.0;

    private Object[] types = {"hERG_activity", "hERG_class"};
    private Molecule input = null;
    private double activity = Double.NaN;

    @Override
    public String getProductName() {
        return "herg";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        boolean act = "true".equalsIgnoreCase(params.getProperty("activity-model"));
        boolean cls = "true".equalsIgnoreCase(params.getProperty("classification-model"));
        if (!act && !cls) {
            act = true;
            cls = true;
        }
        List<Object> list = new ArrayList<>();
        if (act) {
            list.add("hERG_activity");
        }
        if (cls) {
            list.add("hERG_class");
        }
        types = list.toArray();
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
        activity = Double.NaN;
    }

    @Override
    public boolean run() throws PluginException {
        if (input == null) {
            throw new PluginException("No input molecule.");
        }
        logPPlugin logp = new logPPlugin();
        logp.setMolecule(input);
        if (!logp.run()) {
            return false;
        }
        pKaPlugin pka = new pKaPlugin();
        pka.setMolecule(input);
        if (!pka.run()) {
            return false;
        }
        double[] basic = new double[1];
        pka.getMacropKaValues(1, basic, new int[1]);
        double base = Double.isNaN(basic[0]) ? 0.0 : Math.max(0.0, basic[0] - 6.0);
        activity = 3.5 + 0.4 * logp.getlogPTrue() + 0.25 * base;
        return true;
    }

    /**
     * @return the activity score (a pIC50-like number)
     */
    public double getHergActivity() {
        return activity;
    }

    /**
     * @return 1 for a predicted blocker (activity at least 5.0), 0 otherwise
     */
    public int getHergClass() {
        return activity >= CLASS_THRESHOLD ? 1 : 0;
    }

    @Override
    public Object[] getResultTypes() {
        return types.clone();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        if ("hERG_activity".equalsIgnoreCase(String.valueOf(type))) {
            return activity;
        }
        if ("hERG_class".equalsIgnoreCase(String.valueOf(type))) {
            return getHergClass();
        }
        throw new PluginException("Invalid result type: " + type);
    }
}
