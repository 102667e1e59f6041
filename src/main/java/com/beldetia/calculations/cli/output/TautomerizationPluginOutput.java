/*
 * Outputs tautomers through the shared multi-structure output, giving the count when the first
 * result type is count, case-insensitively, and the structures otherwise.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class TautomerizationPluginOutput extends MultipleMoleculeOutput<TautomerizationPlugin> {

	@Override
	public String getResult(Molecule target) throws PluginException {
		int type = "count".equalsIgnoreCase((String)plugin.getResultTypes()[0]) 
				? TYPE_COUNT : TYPE_STRUCTURES;
		return getResult(target, type);
	}
}
