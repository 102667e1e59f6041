/* Stand-in for the framework's logDPlugin: logD(pH) = logP + log10(share of the neutral microspecies at that pH), with logP from the logP stand-in and the microspecies of the pKa stand-in; neutral means no net charge; of a salt or mixture the largest fragment is calculated; reference pHs from the ref1..ref4 options. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.IntToDoubleFunction;

/**
 * logD over a pH grid and at reference pHs.
 */
public class logDPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"logD"};

    private double pH = Double.NaN;
    private double lower = 0.0;
    private double upper = 14.0;
    private double step = 1.0;
    private double[] refpHs = new double[0];

    private Molecule input = null;
    private double[] pHs = new double[0];
    private double[] logDs = new double[0];
    private double[] reflogDs = new double[0];

    @Override
    public String getProductName() {
        return "logD";
    }

    @Override
    public boolean handlesMultiFragmentMolecules() {
        return false;
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        String s = PluginHelper.pH(params);
        pH = s != null && !s.isEmpty() ? Double.parseDouble(s) : Double.NaN;
        lower = PluginHelper.number(params, "lower", lower);
        upper = PluginHelper.number(params, "upper", upper);
        step = PluginHelper.number(params, "step", step);
        List<Double> refs = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            String r = params.getProperty("ref" + i);
            if (r != null && r.length() > 0) {
                refs.add(Double.parseDouble(r));
            }
        }
        refpHs = refs.stream().mapToDouble(Double::doubleValue).toArray();
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
        pHs = new double[0];
        logDs = new double[0];
        reflogDs = new double[0];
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
        double logP = logp.getlogPTrue();
        pKaPlugin pka = pKaPlugin.run(input, pH, lower, upper, step);
        if (pka == null) {
            return false;
        }
        IntToDoubleFunction neutral = i -> pka.getMsMolecule(i).getFormalCharge() == 0 ? 1 : 0;
        pHs = pka.getpHs();
        logDs = pka.getMsAverage(neutral);
        for (int j = 0; j < logDs.length; j++) {
            logDs[j] = logP + Math.log10(logDs[j]);
        }
        reflogDs = new double[refpHs.length];
        for (int r = 0; r < refpHs.length; r++) {
            pka.setpH(refpHs[r]);
            reflogDs[r] = logP + Math.log10(pka.getSingleMsAverage(neutral));
        }
        return true;
    }

    /**
     * @return the pHs of {@link #getlogDs()}: the single pH if one is given, otherwise the grid
     */
    public double[] getpHs() {
        return pHs.clone();
    }

    public double[] getlogDs() {
        return logDs.clone();
    }

    public double[] getRefpHs() {
        return refpHs.clone();
    }

    public double[] getReflogDs() {
        return reflogDs.clone();
    }

    /**
     * @return the input molecule shown beside the results
     */
    public Molecule getImageMolecule() {
        return getDisplayMolecule();
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {"logD"};
    }

    @Override
    public int getResultCount(Object type) {
        return logDs.length;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        if (index < 0 || index >= logDs.length) {
            throw new PluginException("No logD result " + index);
        }
        return logDs[index];
    }
}
