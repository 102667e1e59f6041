package com.beldetia.calculations.cli.output;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Generic output for calculator plugins. Returns the number of structural
 * results (if type=count) otherwise dumps the structures to out.
 * 
 * The structural results are read from the MDocSource of the calculator.
 */
public class MultipleMoleculeOutput<P extends CalculatorPlugin> extends CalculatorPluginOutput<P> {
	
	/**
	 * Mode selectors for getResult(Molecule, int).
	 */
	public static final int TYPE_COUNT = 0;
	public static final int TYPE_STRUCTURES = 1;
	
	protected MolExporter exporter = null;		
	private String format = null;
	
	@Override
	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);
		this.format = params.getProperty("format");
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

	/**
	 * Exports one molecule structure to the output stream.
	 * 
	 * @param mol Structure to be exported.
	 * @throws PluginException 
	 */
	protected void exportMolecule(Molecule mol) throws PluginException {
		// Only 0D structures get a 2D clean, and only for formats that can store coordinates.
		if (exporter.isCleanable() && mol.getDim() == 0)
			Cleaner.clean(mol, 2);
		try {
			exporter.write(mol);
		} catch (IOException e) {
			throw new PluginException(e);
		}
	}
	
	/**
	 * Exports the MDocSource to the output stream.
	 * 
	 * @param docSource Structures to be exported.
	 * @throws PluginException 
	 */
	protected void exportMolecules(MDocSource docSource) throws PluginException {
		try {
			MDocument doc = null;
			while ( (doc = docSource.nextDoc()) != null) {
				// Each document contributes only its main molecule graph.
				exportMolecule((Molecule) doc.getMainMoleculeGraph());
			}
		} catch (IOException e) {
			throw new PluginException(e);
		}
	}
	
	/**
	 * Concatenates SMILES and returns the joined String.
	 * 
	 * @param docSource Structures to be joined as SMILES.
	 * @throws PluginException 
	 */
	protected String exportConcatenatedSMILES(MDocSource docSource) throws PluginException {
		try {
			StringBuilder sb = new StringBuilder();
			MDocument doc = null;
			while ( (doc = docSource.nextDoc()) != null) {
				final Molecule structure = (Molecule) doc.getMainMoleculeGraph();
				// Fragments joined by "." form a single disconnected SMILES; query structures go
				// out as SMARTS.
				if (sb.length() > 0) sb.append(".");
				sb.append(structure.isQuery() ? MolExporter.toFormat(structure, "smarts") : MolExporter.toFormat(structure, "smiles"));
			}
			return new String(sb);
		} catch (IOException e) {
			throw new PluginException(e);
		}
	}
	
	protected String getCountString() throws PluginException {
		return String.valueOf(plugin.getResultSource().getRecordCountMax());
	}

	public String getResult(Molecule target, int type) throws PluginException {
	    if (isOK()) {
	    	if (type == TYPE_COUNT) {
	    		return getCountString();
	    	}
	    	// type == TYPE_STRUCTURES
	    	MDocSource docSource = plugin.getResultSource();
	    	// Structures stream to the exporter when a format is set; otherwise they are returned
	    	// inline as text.
	    	if (exporter != null) {
				exportMolecules(docSource);
				return "";
			} else {
				return exportConcatenatedSMILES(docSource);
			}
	    } else {
	    	// A failed calculation yields an empty column rather than an exception.
	    	return "";
	    }
	}
	
}
