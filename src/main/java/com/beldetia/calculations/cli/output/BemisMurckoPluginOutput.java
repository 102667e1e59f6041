/*
 * Writes the plugin's single result structure through a MolExporter instead of returning text.
 * setParameters picks the format and falls back to sdf. setOutputStream then opens the exporter on
 * the given stream. Each getResult call writes one molecule and returns an empty string, and close
 * finishes the exporter.
 */
package com.beldetia.calculations.cli.output;

import beldetia.formats.MolExporter;
import beldetia.marvin.calculations.BemisMurckoPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * In the current implementation, there's always a single structure result
 * which is written to the exporter.
 */
public class BemisMurckoPluginOutput extends CalculatorPluginOutput<BemisMurckoPlugin> {
	private String format = null;
	private MolExporter exporter = null;

	@Override
	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);
		
		format = params.getProperty("format");
		// A missing format is replaced by sdf with a warning on standard error, so format is
		// non-null once this method returns and isMolecular reports true.
		if (format == null) {
			format = "sdf";
			System.err.println("Warning! No format given, using " + format);
		}
	}
	
	@Override
	public boolean isMolecular() {
		return format != null;
	}

	@Override
	public void setOutputStream(OutputStream os) throws IOException {
		if (format != null) {
			exporter = new MolExporter(os, format);
		}
	}

	@Override
	public void close(int opts) throws IOException {
		if (exporter != null) {
			exporter.close(opts);
		}
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		BemisMurckoPlugin p = getPlugin();
		try {
			exporter.write(p.getResultMolecule());
			return "";
		} catch (IOException e) {
			throw new PluginException(e);
		}
	}
}
