/* Stand-in for the framework's logDPlugin: logD(pH) = logP + log10(share of the neutral microspecies at that pH), with logP from the logP stand-in and the microspecies of the pKa stand-in; neutral means no net charge; reference pHs from the ref1..ref4 options. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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
        return "Partitioning";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        String s = params.getProperty("pH");
        if (s == null || s.isEmpty()) {
            s = params.getProperty("ph");
        }
        pH = s != null && !s.isEmpty() ? Double.parseDouble(s) : Double.NaN;
        s = params.getProperty("lower");
        if (s != null) {
            lower = Double.parseDouble(s);
        }
        s = params.getProperty("upper");
        if (s != null) {
            upper = Double.parseDouble(s);
        }
        s = params.getProperty("step");
        if (s != null) {
            step = Double.parseDouble(s);
        }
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
        pKaPlugin pka = new pKaPlugin();
        pka.setMolecule(input);
        boolean single = !Double.isNaN(pH);
        pka.setpHLower(single ? pH : lower);
        pka.setpHUpper(single ? pH : upper);
        pka.setpHStep(single ? 1.0 : step);
        if (!pka.run()) {
            return false;
        }
        pHs = pka.getpHs();
        logDs = new double[pHs.length];
        for (int i = 0; i < pka.getMsCount(); i++) {
            if (pka.getMsMolecule(i).getFormalCharge() == 0) {
                double[] d = pka.getMsDistribution(i);
                for (int j = 0; j < d.length; j++) {
                    logDs[j] += d[j] / 100.0;
                }
            }
        }
        for (int j = 0; j < logDs.length; j++) {
            logDs[j] = logP + Math.log10(logDs[j]);
        }
        reflogDs = new double[refpHs.length];
        for (int r = 0; r < refpHs.length; r++) {
            pka.setpH(refpHs[r]);
            double neutral = 0;
            for (int i = 0; i < pka.getMsCount(); i++) {
                if (pka.getMsMolecule(i).getFormalCharge() == 0) {
                    neutral += pka.getSingleMsDistribution(i) / 100.0;
                }
            }
            reflogDs[r] = logP + Math.log10(neutral);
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
