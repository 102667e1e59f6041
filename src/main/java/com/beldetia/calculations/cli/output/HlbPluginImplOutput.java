/*
 * Labels the column plain HLB when the method parameter matches the checked literal
 * case-insensitively, and otherwise HLB followed by the method in brackets.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.HlbPluginImpl;

import com.beldetia.calculations.cli.CalculatorPluginOutput;

public class HlbPluginImplOutput extends CalculatorPluginOutput<HlbPluginImpl> {
	@Override
	public String getHeader() {
		String method = params.getProperty("method");
		return method.equalsIgnoreCase("beldetia") ? "HLB" : "HLB[" + method + "]";
	}
}
