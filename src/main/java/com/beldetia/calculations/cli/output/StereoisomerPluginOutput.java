/*
 * Returns a stereoisomer count when the first result type is count, exports or joins structures
 * when a format is set, and returns an empty string otherwise.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.StereoisomerPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

@Deprecated
public class StereoisomerPluginOutput extends MultipleMoleculeOutput<StereoisomerPlugin> {

	@Override
	public String getResult(Molecule target) throws PluginException {
		if ("count".equalsIgnoreCase((String)plugin.getResultTypes()[0])) {
			return getResult(target, TYPE_COUNT);
		} else if (isMolecular()) {
			return getResult(target, TYPE_STRUCTURES);
		} else {
			return "";
		}
	}		
}
