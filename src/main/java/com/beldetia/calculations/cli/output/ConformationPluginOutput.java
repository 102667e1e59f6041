/*
 * Sends every result request down the shared structure path, so this output exports or joins
 * structures and never returns a count.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.ConformationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class ConformationPluginOutput extends MultipleMoleculeOutput<ConformationPlugin> {

	@Override
	public String getResult(Molecule target) throws PluginException {
		return getResult(target, TYPE_STRUCTURES);
	}
}
