/*
 * Always takes the structure path of the shared output, so results are exported when a format is
 * set and joined as text otherwise.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.MolecularDynamicsPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class MolecularDynamicsPluginOutput extends MultipleMoleculeOutput<MolecularDynamicsPlugin> {

	@Override
	public String getResult(Molecule target) throws PluginException {
		return getResult(target, TYPE_STRUCTURES);
	}
}
