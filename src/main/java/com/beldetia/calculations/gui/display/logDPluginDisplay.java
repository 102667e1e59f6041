/*
 * Collects logD results for a series of molecules and shows them as two tables and a chart. Each
 * store call appends the plugin's image molecule to the inherited result list, together with its
 * reference-pH and pH logD arrays, so the three lists stay index-aligned. pop and clear trim all
 * three lists together, and getResultComponent reads them against the plugin's current pH grids.
 */
package com.beldetia.calculations.gui.display;

import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;
import com.beldetia.calculations.gui.MChart;

import java.awt.Component;
import java.util.ArrayList;

public class logDPluginDisplay extends CalculatorPluginDisplay<logDPlugin> {

    /**
     * One double[] per stored molecule, at the same index as its entry in resultMolList; created
     * lazily by store, so it stays null until the first stored molecule.
     */
    private ArrayList reflogDList = null;
    private ArrayList logDList = null;


    @Override
	public void pop() {
		super.pop();

        // Drops the last entry to stay aligned with resultMolList after super.pop(); the size
        // check keeps an empty or never-created list from throwing.
        if (reflogDList != null && reflogDList.size() > 0) {
            this.reflogDList.remove(reflogDList.size() - 1);
        }

        if (logDList != null && logDList.size() > 0) {
            this.logDList.remove(logDList.size() - 1);
        }
	}

    @Override
    public void clear() {
        super.clear();

        if (reflogDList != null) {
            this.reflogDList.clear();
        }

        if (logDList != null) {
            this.logDList.clear();
        }
    }

    @Override
    public void store() throws PluginException {
        logDPlugin ldPlugin = getPlugin();
        Molecule mol = ldPlugin.getImageMolecule();
        // Without an image molecule nothing is appended to any list, so that calculation adds no
        // column.
        if (mol != null) {
            if (resultMolList == null) {
                resultMolList = new ArrayList();
            }
            resultMolList.add(mol);

            if (reflogDList == null) {
                reflogDList = new ArrayList();
            }
            reflogDList.add(ldPlugin.getReflogDs());

            if (logDList == null) {
                logDList = new ArrayList();
            }
            logDList.add(ldPlugin.getlogDs());
        }
    }

    @Override
    public Component getResultComponent() throws PluginException {
        if (resultMolList == null || resultMolList.isEmpty()) {
            return null;
        }

        logDPlugin plugin = getPlugin();
        MolPanel mpan = (parent instanceof MolPanel) ? ((MolPanel) parent) : null;
        ResultView view = createResultView("logD", mpan);
        int count = resultMolList.size();
        // One molecule gives "| pH|logD"; three give "| pH|logD1|logD2|logD3", one column per
        // stored molecule in store order.
        String header = "| pH";
        if (count == 1) {
            header += "|logD";
        }
        else {
            for (int i = 1; i <= count; i++) {
                header += "|logD" + i;
            }
        }

        double[][] reflogDs = new double[reflogDList.size()][];
        reflogDList.toArray(reflogDs);
        double[][] logDs = new double[logDList.size()][];
        logDList.toArray(logDs);
        // The pH grids come from the plugin as it is now, not from when each row was stored, so
        // every row gets the same pH labels.
        double[] refpHs = plugin.getRefpHs();
        double[] pHs = plugin.getpHs();
        
        String[] refpHlabels = getLabels(refpHs);
        String[] pHlabels = getLabels(pHs);

        view.setTopTextArea(getTableText(header, refpHlabels, reflogDs));
        view.setBottomTextArea(getTableText(header, pHlabels, logDs));
        view.setMenu(new String[] { "logD at reference pH's", "Open Viewer" });

        MChart chart = new MChart();
        chart.setTitle("logD");
        // The chart plots only the pH-grid values; reference-pH values appear only in the top text
        // area.
        chart.setSampleLabels(pHlabels);
        chart.setSampleValues(logDs);
        chart.setRange(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
        
        Molecule[] legendmols = new Molecule[count];
        resultMolList.toArray(legendmols);
        chart.setLegendImages(legendmols);
        chart.setSampleHighlightOn(false);
        view.setChart(chart);
        
        view.build();
        return view;
    }
}
