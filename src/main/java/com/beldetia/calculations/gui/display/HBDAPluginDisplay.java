/*
 * Shows hydrogen bond donor/acceptor results. When the plugin ran a microspecies calculation, it
 * builds a result view with the molecule, a chart of donor and acceptor counts against pH, and a
 * matching table. Otherwise it uses the inherited display. Only one stored molecule can be shown
 * in microspecies mode.
 */
package com.beldetia.calculations.gui.display;

import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;
import com.beldetia.calculations.gui.MChart;

import java.awt.Color;
import java.awt.Component;

public class HBDAPluginDisplay extends CalculatorPluginDisplay<HBDAPlugin> {

	/**
	 * Multiple display is offered only outside microspecies mode, because getResultComponent
	 * handles a single molecule in that mode.
	 */
	public boolean isMultipleDisplay() {
		return !getPlugin().isMsCalc();
	}

	public Component getResultComponent() throws PluginException {

        HBDAPlugin plugin = getPlugin();
        if (!plugin.isMsCalc()) {
        	return super.getResultComponent();
        }

        if (resultMolList == null || resultMolList.isEmpty()) return null;
        // The microspecies chart plots one molecule's counts across pH, so a second stored
        // molecule is rejected with an exception.
        if (resultMolList.size() > 1) throw new PluginException("HBDA cannot display microspecies data for more molecules.");
        
		MolPanel mpan = parent instanceof MolPanel ? (MolPanel)parent : null;
        ResultView view = createResultView("H Bond Donor/Acceptor", mpan);

        Molecule mol = (Molecule)resultMolList.get(0);

        String text = appendpHText(getPropertyText(mol));
        view.setTopMolViewer(mol, text);
        view.setMenu();
        
		MChart chart = new MChart();

		// Bit 1 marks requested acceptor counts and bit 2 marks donor counts. For result types
		// {"don", "acc"} the mask becomes 3 and both series are charted.
		int mstypes = 0;
		Object[] types = plugin.getResultTypes();
		boolean isMSCalc = plugin.isMsCalc();
    				
    	for (int i=0; i<types.length && isMSCalc; i++) {
    		if ("acc".equalsIgnoreCase(types[i].toString()))
    			mstypes |= 1;
    		else if ("don".equalsIgnoreCase(types[i].toString()))
    			mstypes |= 2;
		}

        String[] labels = getLabels(plugin.getpHs());
        double[][] values = null;
        String[] legendlabels = null;
        Color[] colors = null;
        String header = null;
        
    	// Each case gives as many colors, legend labels and header columns after pH as there are
    	// value rows. With both types, donor comes first in blue and acceptor second in red.
    	switch (mstypes) {
    	case 1:
    		values = new double[1][];
    		values[0] = plugin.getMsAcceptorCounts();
    		colors = new Color[] {Color.red};
			legendlabels = new String[] {"Acc"};
    		header = "| pH| Acc";
    		break;
    	case 2:
    		values = new double[1][];
    		values[0] = plugin.getMsDonorCounts();
    		colors = new Color[] {Color.blue};
			legendlabels = new String[] {"Don"};
    		header = "| pH| Don";
    		break;
    	case 3:
    		values = new double[2][];
    		values[0] = plugin.getMsDonorCounts();
    		values[1] = plugin.getMsAcceptorCounts();
    		colors = new Color[] {Color.blue, Color.red};
			legendlabels = new String[] {"Don", "Acc"};
    		header = "| pH| Don| Acc";
    		break;
    	}

    	chart.setSeriesColors(colors);

        chart.setTitle("H bond donor/acceptor sites");
		chart.setSampleLabels(labels);
		chart.setSampleValues(values);
		chart.setRange(0.0, Double.NEGATIVE_INFINITY);
		chart.setLegendLabels(legendlabels); 
		chart.setSampleHighlightOn(true);
		
		view.setChart(chart);
		// The table reuses the chart's pH labels and value rows, so its header lists one column
		// per row of values.
		view.setBottomTextArea(getTableText(header, labels, values));
        view.build();

        return view;
	}

}
