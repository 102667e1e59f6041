/*
 * Displays pKa plugin results, leaving ordinary runs to the base display and building a
 * distribution chart and table for microspecies runs on a single molecule. Species the plugin
 * deems negligible are dropped, and the rest become chart series. The legend shows either
 * structure images or charge-based labels, depending on whether the run is an overflow
 * calculation. Percentages can be shown on a log scale, clipped at the plugin's limit.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;
import com.beldetia.calculations.gui.MChart;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Visual representation of the pKa calculator plugin.
 */
public class pKaPluginDisplay extends CalculatorPluginDisplay<pKaPlugin> {

    @Override
    public synchronized void setPluginChecked(pKaPlugin newPlugin) {
        super.setPluginChecked(newPlugin);
        // Applied to every newly checked plugin, after the base class has handled it.
        getPlugin().setModel(1);
    }

    @Override
    public MProgressMonitor getProgressMonitor(Component parent) {
        return new MDialogProgressMonitor(parent, "Macro pKa");
    }

    @Override
    public boolean isMultipleDisplay() {
        // Collecting several molecules is allowed only for non-microspecies runs, matching the
        // single-molecule check in getResultComponent.
        return !getPlugin().isMsCalc();
    }
    
    
    // ----------------------------------------------------------------------------
    // Microspecies distribution display
    // ----------------------------------------------------------------------------
    
    @Override
    public Component getResultComponent() throws PluginException {
        pKaPlugin plugin = getPlugin();
        if (!plugin.isMsCalc()) {
            return super.getResultComponent();
        }
        if (resultMolList == null || resultMolList.isEmpty()) {
            return null;
        }
        // Microspecies output belongs to one molecule, so a second stored molecule is rejected
        // rather than mixed in.
        if (resultMolList.size() > 1) {
            throw new PluginException("pKa cannot display microspecies data for more molecules.");
        }
        
        MolPanel mpan = (parent instanceof MolPanel) ? ((MolPanel) parent) : null;

        ResultView view = createResultView("pKa", mpan);
        view.setTopMolViewer((Molecule)resultMolList.get(0));
        view.setMenu(new String[] { "pKa Values", "Open Viewer" });
        // Main graph 
        MChart chart = new MChart();
        String[] labels = getLabels(plugin.getpHs());
        double[][] distributions = plugin.getMsDistributions();
        boolean overflowCalc = plugin.isOverflowCalculation();
        List<double[]> dlist = new ArrayList<double[]>(distributions.length);
        List<Object> mlist = new ArrayList<Object>(distributions.length);
        String header = "| pH";
        // Each kept distribution adds one chart series, one legend entry and one header column, so
        // dlist, mlist and the header stay in step.
        for (int i = 0; i < distributions.length; i++) {
            if (!plugin.isNegligible(distributions[i])) {
                dlist.add(distributions[i]);
                if (overflowCalc) {
                    String label = getLegendLabel(i);
                    mlist.add(label);
                    header += "|" + label;
                } else {
                    mlist.add(getLegendMolecule(i));
                    // The label uses the position among kept species, not i: if species 0 and 2
                    // are kept and 1 is negligible, headers read "%-1" and "%-2" while the images
                    // show species 0 and 2.
                    header += "| " + getLegendLabel(dlist.size() - 1);
                }
            }
        }
        double[][] values = new double[dlist.size()][];
        dlist.toArray(values);
        double[] range = new double[]{0, 100};
        if (plugin.getShowLogPercentage()) {
            // On the log scale the upper bound is log10(100) = 2 and each value is floored at the
            // limit. For example, 0.01% gives -2, which a limit of -1 raises to -1, and 0% gives
            // negative infinity, which also ends at the limit.
            range = new double[]{plugin.getLogPercentageLimit(), Math.log10(range[1])};
            for (int i = 0; i < values.length; i++) {
                for (int j = 0; j < values[i].length; j++) {
                    values[i][j] = Math.max(Math.log10(values[i][j]), plugin.getLogPercentageLimit());
                }
            }
        }
        chart.setTitle(getChartTitle());
        chart.setSampleLabels(labels);
        chart.setSampleValues(values);
        chart.setRange(range[0], range[1]);
        // mlist holds Strings in overflow runs and Molecules otherwise, matching the array type
        // each branch copies into.
        if (overflowCalc) {
            String[] legendlabels = new String[mlist.size()];
            mlist.toArray(legendlabels);
            chart.setLegendLabels(legendlabels);
        } else {
            Molecule[] msmols = new Molecule[mlist.size()];
            mlist.toArray(msmols);
            chart.setLegendImages(msmols);
        }
        chart.setSampleHighlightOn(false);
        chart.setRangeDecimalCount(0);
        view.setChart(chart);

        // The table shows the same values as the chart, log-transformed when the log scale is on.
        view.setBottomTextArea(getTableText(header, labels, values));
        view.build();

        return view;
    }

    private Molecule getLegendMolecule(int index) {
        pKaPlugin plugin = getPlugin();
        // Overflow runs have no microspecies structures; labels are used for the legend instead.
        if (plugin.isOverflowCalculation()) {
            return null;
        }
        Molecule msmol = plugin.getMsMolecule(index);
        // Prepares the species structure for legend drawing, making its aromatic form follow the
        // input molecule.
        msmol.ungroupSgroups();
        msmol.clearExtraLabels();
        if (!plugin.isInputMoleculeAromatized()) {
            msmol.dearomatize();
        }
        return msmol;
    }

    public String getLegendLabel(int index) {
        pKaPlugin plugin = getPlugin();
        String label = getYAxisUnit();
        // A single species gets the bare unit. Otherwise overflow runs append the macrospecies
        // charge in parentheses and other runs a 1-based number, so index 0 gives "%-1" or
        // "log[%]-1".
        if (plugin.getMsCount() > 1) {
            label += (plugin.isOverflowCalculation() ? "("+plugin.getMacroSpeciesCharge(index)+")" : "-" + (index + 1));
        }
        return label;
    }
    
    private String getChartTitle() {
        return (getPlugin().isOverflowCalculation() ? "Macrospecies distribution (" : "Microspecies distribution (") + getYAxisUnit() + ")";
    }
    
    private String getYAxisUnit() {
        return getPlugin().getShowLogPercentage() ? "log[%]" : "%";
    }
}
