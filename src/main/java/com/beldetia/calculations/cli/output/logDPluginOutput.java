/*
 * Formats logD calculations as separator-joined text. getHeader names the columns from the pH
 * parameters, and getResult writes the plugin's values in the same order. The header lists the pH
 * columns first, then up to four reference-pH columns, while getResult appends the plugin's logD
 * values and then its reference logD values. Both methods use the inherited params, plugin and
 * separator.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;
import com.beldetia.calculations.cli.Cxcalc;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Outputs {@link logDPlugin} values.
 */
public class logDPluginOutput extends CalculatorPluginOutput<logDPlugin> {

    @Override
    public String getHeader() {
        StringBuilder s = new StringBuilder();
        double step = 0;
        double lower = 0;
        double upper = 0;
        int count = 0;
        String pHstr = params.getProperty("pH");
        if (pHstr == null || pHstr.isEmpty()) {
            pHstr = params.getProperty("ph");
        }
        // A single pH from either key gives one logD column. Otherwise step, lower and upper must
        // all be present, since Double.parseDouble throws on null.
        if (pHstr != null && pHstr.length() > 0) {
            step = 2;
            lower = Double.parseDouble(pHstr);
            upper = lower + 1;
            count = 0;
            s.append("logD[pH=" + pHstr + "]");
        } else {
            step = Double.parseDouble(params.getProperty("step"));
            lower = Double.parseDouble(params.getProperty("lower"));
            upper = Double.parseDouble(params.getProperty("upper"));
            // Rounding rather than truncating the quotient keeps a column that floating-point
            // division lands just under. For example, lower 2, upper 4 and step 0.5 give a count
            // of 4 and five columns, for pH 2, 2.5, 3, 3.5 and 4.
            count = (int) Math.round((upper - lower) / step);
            double pH = lower;
            for (int i = 0; i <= count; i++) {
                if (i > 0) {
                    s.append(separator);
                }
                s.append("pH=" + plugin.format(pH));
                pH += step;
            }
        }
        // The optional reference keys ref1 to ref4 each add one column after the main ones, and
        // blank or missing keys are skipped.
        for (int i = 1; i <= 4; i++) {
            String r = params.getProperty("ref" + i);
            if (r != null && r.length() > 0) {
                s.append(separator);
                s.append("logD[pH=" + r + "]");
            }
        }
        return s.toString();
    }

    @Override
    public String getResult(Molecule target) throws PluginException {
        StringBuilder s = new StringBuilder();
        double[] result = plugin.getlogDs();
        for (int i = 0; i < result.length; i++) {
            if (i > 0) {
                s.append(separator);
            }
            s.append(plugin.format(result[i]));
        }
        result = plugin.getReflogDs();
        for (int i = 0; i < result.length; i++) {
            // This checks the builder length instead of the index, so a separator goes only
            // between values, even when getlogDs returned none.
            if (s.length() > 0) {
                s.append(separator);
            }
            s.append(plugin.format(result[i]));
        }
        return s.toString();
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getSpecResult(Molecule target, String arg) throws PluginException {
        Cxcalc.runPlugin(plugin, target);
        // The result for arg is cast to Double, so a non-Double result throws ClassCastException
        // and a null result throws NullPointerException on unboxing.
        Object result = plugin.getResult(arg);
        return (Double) result;
    }

}
