/*
 * Wraps a result computed elsewhere so it can be printed like plugin output. The constructor
 * stores a header and converts the result to text once, and later calls only return the stored
 * values. Formatted result arrays also collect their result molecules and take the format of the
 * first entry, which getResultMolecules and getResultFormat expose. isOK always reports true, and
 * getResultMolecule returns the target unchanged.
 */
package com.beldetia.calculations.cli.output;

import beldetia.calculator.CalculatorFormatter;
import beldetia.formats.MolExporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceOutput extends CalculatorPluginOutput<CalculatorPlugin> {

	private String header = "";
	private String result = "";
	private List<Molecule> mols;
	private String format;

	public ServiceOutput(String header, Object result) {
		setHeader(header);
		setResult(result);
	}

	protected void setHeader(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return this.header;
	}

	protected void setResult(Object result) {
		if (result instanceof Molecule) {
			try {
				// Molecules become SMILES, and any conversion failure is replaced by a fixed
				// message rather than thrown.
				this.result = MolExporter.exportToFormat((Molecule) result, "smiles");
			} catch (Exception e) {
				this.result = "This molecule cannot be converted to smiles.";
			}
		} else if (result instanceof Double && (Double) result != 0.0) {
			// A Double of exactly 0.0 skips this branch and falls through to toString, printing
			// 0.0, while 3.14159 prints 3.14.
			DecimalFormat formatter = new DecimalFormat("0.00");
			this.result = formatter.format(result);
		} else if (result instanceof String[]) {
			String[] strRes = (String[]) result;
			// String arrays are joined with single spaces, so {a, b} gives a b.
			this.result = strRes[0];
			for (int i = 1; i < strRes.length; i++)
				this.result += " " + strRes[i];
		} else if (result instanceof CalculatorFormatter.FormattedResult[]) {
			CalculatorFormatter.FormattedResult[] forms = (CalculatorFormatter.FormattedResult[]) result;
			format = forms[0].getResultFormat();
			this.mols = new ArrayList<>();
			String[] strings = new String[forms.length];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = forms[i].getResult();
				if (forms[i].isMoleculeResult())
					this.mols.addAll(Arrays.asList(forms[i].getResultMolecules()));

			}
			// The collected strings go back through the String array branch, so formatted results
			// also end up space-joined.
			this.setResult(strings);
		} else {
			this.result = result.toString();
		}
	}

	public String getResult() {
		return result;
	}

	@Override
	public String getResult(Molecule target) throws PluginException {
		return getResult();
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public String getRemark() {
		return null;
	}

	@Override
	public Molecule getResultMolecule(Molecule target) throws PluginException {
		return target;
	}

	@Override
	public Molecule[] getResultMolecules(Molecule target) throws PluginException {
		return getResultMolecules();
	}

	public Molecule[] getResultMolecules() throws PluginException {
		return mols.toArray(new Molecule[0]);
	}

	public String getResultFormat() {
		return this.format;
	}
}
