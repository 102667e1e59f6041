/*
 * Writes enumerated structures or their count. Each structure can optionally be cleaned before
 * export, and large counts can be marked with their digit length.
 */
package com.beldetia.calculations.cli.output;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Properties;

public class MarkushEnumerationPluginOutput extends MultipleMoleculeOutput<MarkushEnumerationPlugin> {

	private boolean magnitude = false;

	private int cleanDim = 0;
	private String cleanOpts = "t2000";
	
	@Override
	public void setParameters(Properties params) throws PluginException {
	    super.setParameters(params);

	    this.magnitude = "true".equalsIgnoreCase(params.getProperty("magnitude"));
	    
	    String cleanStr = params.getProperty("clean");
	    this.cleanDim = 0;
	    this.cleanOpts = "t2000";
	    // first character is the clean dimension, options follow after a one-character separator
		if (cleanStr != null) {
			int len = cleanStr.length();
			if (len > 0) {
				// For example, clean value 2:t500 gives dimension 2 and options t500. A lone 2
				// keeps the default options, and 2: with nothing after sets the options to null.
				this.cleanDim = Integer.parseInt(cleanStr.substring(0, 1));
				if (len > 2)
					this.cleanOpts = cleanStr.substring(2);
				else if (len == 2)
					this.cleanOpts = null;
			}
		}
	}

	@Override
	protected void exportMolecule(Molecule mol) throws PluginException {
		// A dimension of 0 skips cleaning entirely, unlike the inherited export, which cleans
		// zero-dimension structures for cleanable formats.
		if (this.cleanDim != 0) {
			Cleaner.clean(mol, this.cleanDim, this.cleanOpts);
		}
		try {
			exporter.write(mol);
		} catch (IOException e) {
			throw new PluginException(e);
		}
	}

	@Override
	protected String getCountString() throws PluginException {
		final String countString = plugin.countEnumerations().toString();
		final int m = countString.length();
		// With magnitude on, a 7-digit count such as 1234567 becomes 1234567 (~ 10^7), while
		// counts of five digits or fewer get no suffix.
		return countString + (magnitude && m > 5 ? " (~ 10^" + m + ")" : "");
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		int type = "count".equalsIgnoreCase((String)plugin.getResultTypes()[0]) 
				? TYPE_COUNT : TYPE_STRUCTURES;
		return getResult(target, type);
	}
}
