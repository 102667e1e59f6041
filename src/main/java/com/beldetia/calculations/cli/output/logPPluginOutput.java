/*
 * Formats logP calculations as delimited text. getPluginParameters adjusts the option set passed
 * to the plugin, getHeader names one column per user-chosen type, and getResult writes each type's
 * results in that same order. When the plugin reports that errors are needed, an error column
 * follows each type name and an error value follows each result. Results of one type are joined
 * with semicolons, while different types are split by the shared separator.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;
import com.beldetia.calculations.cli.Cxcalc;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Properties;

/**
 * Outputs {@link logPPlugin} values.
 */
public class logPPluginOutput extends CalculatorPluginOutput<logPPlugin> {

    @Override
    public Properties getPluginParameters() throws PluginException {
        // It works on a clone, so the shared params stay unchanged and only the copy receives the
        // extra increments type.
        Properties pluginParams = (Properties) params.clone();
        if ("true".equalsIgnoreCase(params.getProperty("increments"))) {
            String type = params.getProperty("type");
            // With increments enabled, the type property must be present. Atomic values are
            // refused when the type list names both logPMicro and logPTrue.
            if (type.contains("logPMicro") && type.contains("logPTrue")) {
                throw new PluginException("Atomic values are defined for single type only.");
            }
            // Appending is skipped when increments is already listed, so it never appears twice.
            if (!type.contains("increments")) {
                type += ",increments";
                pluginParams.put("type", type);
            }
        }
        return pluginParams;
    }

    @Override
    public String getHeader() {
        StringBuilder s = new StringBuilder();
        Object[] types = plugin.getUserTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                s.append(separator);
            }
            s.append(plugin.getTypeString(types[i]));
            if (needError()) {
                s.append(separator).append("error");
            }
        }
        return s.toString();
    }

    @Override
    public String getResult(Molecule target) throws PluginException {
        StringBuilder s = new StringBuilder();
        Object[] types = plugin.getUserTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                s.append(separator);
            }
            Object type = types[i];
            // A type may yield several results, which are joined as "x;y"; when r is zero, that
            // type's cell is left empty.
            int r = plugin.getResultCount(type);
            for (int j = 0; j < r; j++) {
                if (j > 0) {
                    s.append(";");
                }
                Object result;
                result = plugin.getResult(type, j);
                String rtext = plugin.getResultAsString(type, j, result);
                s.append(rtext);
                if (needError()) {
                    s.append(separator);
                    double error = plugin.getStandardError(type, j);
                    // A NaN standard error writes an empty value but keeps its separator, so the
                    // row keeps the same number of fields.
                    s.append(Double.isNaN(error) ? "" : plugin.format(error));
                }
            }
        }
        return s.toString();
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getSpecResult(Molecule target, String arg) throws PluginException {
        Cxcalc.runPlugin(plugin, target);
        // The true logP is returned whatever arg holds, since arg is not read.
        return plugin.getlogPTrue();
    }

    private boolean needError() {
        return   plugin.needError();
    }

}
