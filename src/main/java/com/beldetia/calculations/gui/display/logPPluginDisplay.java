package com.beldetia.calculations.gui.display;

import beldetia.marvin.calculations.logPPlugin;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;

/**
 * Visual representation of the logP calculator plugin on an MSpace structure. 
 */
public class logPPluginDisplay extends CalculatorPluginDisplay<logPPlugin> {

	/**
	 * The logP label is shown on heavy atoms only.
	 */
	@Override
	protected boolean isMSpaceDisplayLabelOnlyOnHeavyAtoms() {
		return true;
	}
}
