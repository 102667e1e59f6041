/*
 * Reports microspecies either as text or as molecules, depending on whether a format parameter is
 * set. With a format, getResult returns an empty string and getResultMolecules supplies the
 * structures. Without one, getResultMolecules returns null and getResult builds the text. On both
 * paths, a distribution request or a NaN plugin pH yields every microspecies, and otherwise only
 * the major one.
 */
package com.beldetia.calculations.cli.output;

import beldetia.formats.MolExporter;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;

import java.util.Properties;

public class MajorMicrospeciesPluginOutput extends CalculatorPluginOutput<MajorMicrospeciesPlugin> {
	private String format = null;
	private boolean msdistr = false;
	private String tag = null;
	
	@Override
	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);

		format = params.getProperty("format");
		msdistr = "true".equalsIgnoreCase(params.getProperty("msdistr"));

		String pHstr = params.getProperty("pH");
		// An empty pH value falls back to the lowercase ph key, and the missing-pH check below
		// runs after this fallback.
		if(pHstr == null || pHstr.isEmpty()) {
			pHstr = params.getProperty("ph");
		}
		if (msdistr && pHstr == null) {
			throw new PluginException("No pH is set for microspecies distribution.");
		}

		tag = params.getProperty("tag");
		if (msdistr && tag == null) {
			// For example, pH 7.4 with no tag gives the property name DISTR[pH=7.4].
			tag = "DISTR[pH=" + pHstr + "]";
		}
	}

	@Override
	public boolean isMolecular() {
		return format != null;
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		if (format != null)
			return "";
		final MajorMicrospeciesPlugin msplugin = getPlugin();
		if (msplugin.isOK()) {
			if (msdistr || Double.isNaN(msplugin.getpH())) {
				int count = msplugin.getMicrospeciesCount();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < count; i++) {
					Molecule ms = msplugin.getMicrospecies(i);
					// Microspecies are joined with dots into one SMILES string.
					if (i > 0)
						sb.append(".");
					sb.append(MolExporter.toFormat(ms, "smiles"));
				}
				return new String(sb);
			}
			Molecule ms = msplugin.getMajorMicrospecies();
			return msplugin.getResultAsString("major-ms", 0, ms);
		} else {
			return "";
		}
	}

	@Override
	public Molecule[] getResultMolecules(Molecule target) throws PluginException {
		if (format == null)
			return null;
		final MajorMicrospeciesPlugin msplugin = getPlugin();
		if ( msdistr || Double.isNaN(msplugin.getpH()) ) {
			int count = msplugin.getMicrospeciesCount();
			Molecule[] mols = new Molecule[count];
			if (msdistr) {
				for (int i = 0; i < count; i++) {
					// The distribution path uses sorted order, so each molecule receives its own
					// formatted share as a property named by tag.
					mols[i] = msplugin.getSortedMicrospecies(i);
					double distr = msplugin.getSortedMsDistribution(i);
					mols[i].setProperty(tag, msplugin.format(distr));
				}
			} else {
				for (int i = 0; i < count; i++) {
					mols[i] = msplugin.getMicrospecies(i);
				}
			}
			return mols;
		} else {
			return new Molecule[] {msplugin.getMajorMicrospecies()};
		}
	}
	
}
