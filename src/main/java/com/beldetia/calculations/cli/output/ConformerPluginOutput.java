/*
 * Turns conformer results into text or exported structures based on the plugin's first result
 * type: a count, a validity flag, exported conformers when a format is set, or the inherited
 * output otherwise.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.ConformerPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

public class ConformerPluginOutput extends MultipleMoleculeOutput<ConformerPlugin> {
	private boolean saveConformerInfoInProperty = false;
	
	@Override
	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);
		// Only the literal true, in any case, enables this, and a missing saveconfdesc leaves it
		// false.
		this.saveConformerInfoInProperty = "true".equalsIgnoreCase(params.getProperty("saveconfdesc"));
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		final ConformerPlugin plugin = getPlugin();
		int count = plugin.getConformerCount();
		if ("count".equalsIgnoreCase((String)plugin.getResultTypes()[0])) {
			return "" + count;
		} 
		else if ("hasvalidconformer".equalsIgnoreCase((String)plugin.getResultTypes()[0])) {
			return "" + plugin.hasValidConformer();
		} else if (isMolecular()) {
			if (isOK()) {
				if (this.saveConformerInfoInProperty) {
					// In this mode only conformer 0 is exported, carrying the conformer info as a
					// property, rather than one record per conformer.
					Molecule mol = plugin.getConformerWithConformerInfoProperty(0);
					exportMolecule(mol);
				} else {
					for (int i = 0; i < count; i++) {
						Molecule mol = plugin.getConformer(i);
						exportMolecule(mol);
					}
				}
			}
			return "";
		} else {
			return super.getResult(target);
		}
	}
	
}
