/*
 * Formats plugin results as separator-joined columns, where any result type starting with ms
 * expands to one column per pH value. getHeader builds the column names and getResult the matching
 * values, and both walk the result types in the same order so labels and values line up.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;

public class HBDAPluginOutput extends CalculatorPluginOutput<HBDAPlugin> {
	@Override
	public String getHeader() {
		Object[] types = plugin.getResultTypes();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			if (i > 0)
				s.append(separator);
			String typestr = types[i].toString().toLowerCase();
			if (typestr.startsWith("ms")) {
				double pHProp = Double.NaN;
				if(params.containsKey("pH")){
					pHProp = Double.parseDouble(params.getProperty("pH"));
				}
				boolean hasPH = !Double.isNaN(pHProp);
				// A set pH gives one column, because lower and upper both equal it and count
				// becomes 0. Otherwise, with lower 2, upper 4 and step 0.5, count is
				// round(2/0.5)=4 and the loop writes five labels, 2 through 4.
				double step = hasPH ? 1.0 : Double.parseDouble(params.getProperty("step"));
				double lower = hasPH ? pHProp : Double.parseDouble(params.getProperty("lower"));
				double upper = hasPH ? pHProp : Double.parseDouble(params.getProperty("upper"));
				int count = (int) Math.round((upper - lower) / step);
				double pH = lower;
				for (int j = 0; j <= count; j++) {
					if (j > 0)
						s.append(separator);
					s.append("pH=" + plugin.format(pH));
					pH += step;
				}
			} else {
				s.append(typestr);
			}
		}
		return new String(s);
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		Object[] types = plugin.getResultTypes();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			if (i > 0)
				s.append(separator);
			Object type = types[i];
			String typestr = type.toString().toLowerCase();
			if (typestr.startsWith("ms")) {
				// Row 1 of the two-dimensional result holds the values written out, one per
				// column.
				double[] result = ((double[][]) plugin.getResult(type, 0))[1];
				for (int j = 0; j < result.length; j++) {
					if (j > 0)
						s.append(separator);
					s.append(plugin.format(result[j]));
				}
			} else {
				s.append(getResults(type));
			}
		}
		return new String(s);
	}
}
