/* Stand-in for the framework's IsoelectricPointPlugin: the net charge over pH is the share-weighted charge of the pKa stand-in's microspecies; the isoelectric point is where it crosses zero between pH 0 and 14, found by bisection (NaN if it does not cross). */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * The isoelectric point and the charge distribution over pH.
 */
public class IsoelectricPointPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"pI", "chargedistr"};

    private Object[] types = {"pI"};
    private double lower = 0.0;
    private double upper = 14.0;
    private double step = 1.0;

    private Molecule input = null;
    private double pI = Double.NaN;
    private double[] pHs = new double[0];
    private double[] charges = new double[0];

    @Override
    public String getProductName() {
        return "Isoelectric Point";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        types = PluginHelper.types(params, types, token -> checkType(token, TYPE_RANGE));
        lower = PluginHelper.number(params, "lower", lower);
        upper = PluginHelper.number(params, "upper", upper);
        step = PluginHelper.number(params, "step", step);
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
        pI = Double.NaN;
        pHs = new double[0];
        charges = new double[0];
    }

    @Override
    public boolean run() throws PluginException {
        if (input == null) {
            throw new PluginException("No input molecule.");
        }
        pKaPlugin pka = pKaPlugin.run(input, Double.NaN, lower, upper, step);
        if (pka == null) {
            return false;
        }
        pHs = pka.getpHs();
        charges = pka.getMsAverage(pka::getMacroSpeciesCharge);
        double lo = 0.0;
        double hi = 14.0;
        double qlo = charge(pka, lo);
        double qhi = charge(pka, hi);
        pI = Double.NaN;
        if (qlo > 0 && qhi < 0) {
            for (int k = 0; k < 60; k++) {
                double mid = (lo + hi) / 2;
                if (charge(pka, mid) > 0) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            pI = (lo + hi) / 2;
        }
        return true;
    }

    private static double charge(pKaPlugin pka, double pH) {
        pka.setpH(pH);
        return pka.getSingleMsAverage(pka::getMacroSpeciesCharge);
    }

    /**
     * @return the net charge at each pH of {@link #getpHs()}
     */
    public double[] getChargeDistribution() {
        return charges.clone();
    }

    /**
     * @return true if the charge distribution is asked for
     */
    public boolean isChargeCalc() {
        for (Object t : types) {
            if ("chargedistr".equalsIgnoreCase(t.toString())) {
                return true;
            }
        }
        return false;
    }

    public double[] getpHs() {
        return pHs.clone();
    }

    @Override
    public Object[] getResultTypes() {
        return types.clone();
    }

    @Override
    public int getResultCount(Object type) {
        return "chargedistr".equalsIgnoreCase(String.valueOf(type)) ? charges.length : 1;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String t = String.valueOf(type);
        checkType(t, TYPE_RANGE);
        if ("pI".equalsIgnoreCase(t)) {
            return pI;
        }
        if (index < 0 || index >= charges.length) {
            throw new PluginException("No charge result " + index);
        }
        return charges[index];
    }
}
