/*
 * Sends the plugin's result structure to a MolExporter rather than into the text output. The
 * format parameter chooses the output format, with sdf used when it is absent. The exporter opens
 * on the stream passed to setOutputStream, each getResult call writes one structure and yields an
 * empty string, and close closes the exporter.
 */
package com.beldetia.calculations.cli.output;

import beldetia.formats.MolExporter;
import beldetia.marvin.calculations.StructuralFrameworksPlugin;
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
public class StructuralFrameworksPluginOutput extends CalculatorPluginOutput<StructuralFrameworksPlugin> {
	private String format = null;
	private MolExporter exporter = null;

	@Override
	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);
		
		format = params.getProperty("format");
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
		StructuralFrameworksPlugin p = getPlugin();
		try {
			// An IOException from writing is wrapped in PluginException, the only checked
			// exception getResult declares.
			exporter.write(p.getResultMolecule());
			return "";
		} catch (IOException e) {
			throw new PluginException(e);
		}
	}
}
