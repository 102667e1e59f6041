/*
 * Shows isoelectric point results and, when charge calculation is on, a chart and table of charge
 * against pH for every stored molecule. store keeps a charge distribution list alongside the
 * stored result molecules, one entry per molecule, and getResultComponent turns that list into
 * chart series and table columns. Without charge calculation the inherited display is used.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.IsoelectricPointPlugin;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;
import com.beldetia.calculations.gui.MChart;

import java.awt.Component;
import java.util.ArrayList;

public class IsoelectricPointPluginDisplay extends CalculatorPluginDisplay<IsoelectricPointPlugin> {

	/**
	 * Holds one charge distribution array for each molecule added by store, in the same order as
	 * resultMolList. It is created on the first store.
	 */
	private ArrayList chargeList = null;

	public MProgressMonitor getProgressMonitor(Component parent) {
		return new MDialogProgressMonitor(parent, "Isoelectric point");
	}

	/**
	 * Removes the newest charge distribution after the superclass pop, and leaves an empty or
	 * never-created list as it is.
	 */
	public void pop() {
		super.pop();
		if(chargeList != null) {
			if(chargeList.size() > 0) {
				chargeList.remove(chargeList.size() - 1);
			}
		}
	}
	
	public void clear() {
		super.clear();
		if(chargeList != null) {
			chargeList.clear();
		}
	}

	public void store() throws PluginException {
		IsoelectricPointPlugin plugin = getPlugin();
		Molecule mol = plugin.getResultMolecule();
		// A missing result molecule stores nothing, so neither list grows and both lists stay the
		// same length.
		if(mol != null) {
        	if(resultMolList == null) {
        		resultMolList = new ArrayList();
        	}
        	resultMolList.add(mol);
        	if(chargeList == null) {
        		chargeList = new ArrayList();
        	}
        	chargeList.add(plugin.getChargeDistribution());
		}
	}

	public Component getResultComponent() throws PluginException {

		IsoelectricPointPlugin plugin = getPlugin();
		if(!plugin.isChargeCalc()) {
			return super.getResultComponent();
		}
        if (resultMolList == null || resultMolList.isEmpty()) return null;

		MolPanel mpan = parent instanceof MolPanel ? (MolPanel)parent : null;
        ResultView view = createResultView("Isoelectric Point", mpan);

        int count = resultMolList.size();

        // For one molecule the header is "| pH| chg". For three molecules it becomes "|
        // pH|chg1|chg2|chg3", one column per stored charge array.
        String header = "| pH";
        if (count == 1) {
        	header += "| chg";
        } else {
        	for (int i=1; i<=count; i++) header += "|chg" + i; 
        }

        // Each row of charges is one molecule's distribution, and each row becomes one chart
        // series and one table column.
        double[][] charges = new double[chargeList.size()][];
        
    	chargeList.toArray(charges);                	

        double[] pHs = plugin.getpHs();                
        String[] pHlabels = getLabels(pHs);
        
        Molecule mol = (Molecule)resultMolList.get(0);
        String text = getPropertyText(mol);

        view.setTopMolViewer(mol, text);
        view.setBottomTextArea(getTableText(header, pHlabels, charges));
        view.setMenu();
        
        MChart chart = new MChart();

        chart.setTitle("Charge");
        chart.setSampleLabels(pHlabels);
        chart.setSampleValues(charges);
        chart.setRange(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
        
        // Legends are added only when several molecules are compared. The first legend text reuses
        // the property text already computed for the top viewer.
        if(count > 1) {
            Molecule[] legendmols = new Molecule[count];
            resultMolList.toArray(legendmols);
            chart.setLegendImages(legendmols);
	        String[] legendtexts = new String[count];
	        legendtexts[0] = text;
	        for (int i=1; i<count; i++) legendtexts[i] = getPropertyText(legendmols[i]);
	        chart.setLegendTexts(legendtexts);
	        chart.setSampleHighlightOn(false);
	        
        } 
        
		view.setChart(chart);
        view.build();

        return view;

	}

}
