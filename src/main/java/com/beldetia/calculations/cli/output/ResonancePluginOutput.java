/*
 * Outputs resonance structures or their count, choosing count only when the first result type is
 * count, case-insensitively.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.ResonancePlugin;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class ResonancePluginOutput extends MultipleMoleculeOutput<ResonancePlugin> {
	
	@Override
	protected void exportMolecules(MDocSource docSource) throws PluginException {
		// Set the parameter cleanResultStructures always to true.
		getPlugin().setCleanResultStructures(true);
		// The flag is set before super reads the source, so it applies to the structures exported
		// here, while the text-joining path leaves it unset.
		super.exportMolecules(docSource);
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		int type = "count".equalsIgnoreCase((String)plugin.getResultTypes()[0]) 
				? TYPE_COUNT : TYPE_STRUCTURES;
		return getResult(target, type);
	}
}
