/*
 * Emits up to two columns, an activity value and a class, each present only when its parameter is
 * the literal true. getHeader and getResult test the same two parameters in the same order, so
 * labels and values line up.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.HergPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;

public class HergPluginOutput extends CalculatorPluginOutput<HergPlugin> {
	@Override
	public String getHeader() {
		StringBuilder sb = new StringBuilder();
		if ("true".equalsIgnoreCase(params.getProperty("activity-model")))
			sb.append("hERG_activity");
		if ("true".equalsIgnoreCase(params.getProperty("classification-model"))){
			// The separator goes only between columns, so a lone class column has no leading
			// separator.
			if (sb.length() > 0)
				sb.append(separator);
			sb.append("hERG_class");
		}
		return sb.toString();
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		final HergPlugin hp = plugin;
		StringBuilder sb = new StringBuilder();
		if ("true".equalsIgnoreCase(params.getProperty("activity-model")))
			sb.append(plugin.format(hp.getHergActivity()));
		if ("true".equalsIgnoreCase(params.getProperty("classification-model"))){
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(hp.getHergClass());
		}
		return sb.toString();
	}
}
