package com.beldetia.calculations.gui;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.marvin.util.text.NameConverter;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * The GUI display of a calculator plugin's results, the GUI counterpart of
 * {@link com.beldetia.calculations.cli.CalculatorPluginOutput}. The runner calls
 * {@link #store()} after each successful run (once per fragment when the plugin takes one
 * fragment at a time), then {@link #getResultComponent()} to show what was stored, and
 * {@link #clear()}.
 * <p>
 * This generic display stores the plugin's result molecule, which carries the results as
 * properties, and shows the stored molecules in a view panel with their results as text (3D
 * results through {@link #createSpacePanel(Molecule[])}). Subclasses override what they show.
 * </p>
 */
public class CalculatorPluginDisplay<P extends CalculatorPlugin> {

    /**
     * Result text always uses "\n", whatever the platform's line separator is.
     */
    private static final String LINE_SEP = "\n";

    /**
     * The stored results, one entry per store() call; the generic display stores Molecules.
     */
    protected List resultMolList = null;
    /**
     * The host panel, parent of the windows of this display.
     */
    protected Component parent = null;
    /**
     * The host's cell the input came from.
     */
    protected int icell = 0;

    /**
     * Null until a plugin is set. store, getRemark, getErrorComponent, getTitle and
     * getPropertyText all dereference it.
     */
    private P plugin = null;
    /**
     * Never null, because setParameters replaces null with an empty set. appendpHText reads it
     * without a check.
     */
    private Properties params = new Properties();
    private DPoint3[] reactionArrow = null;

    public P getPlugin() {
        return plugin;
    }

    public synchronized void setPluginChecked(P plugin) {
        this.plugin = plugin;
    }

    /**
     * Sets a plugin whose type was checked by the caller (the registry pairs each display with
     * its plugin class).
     */
    @SuppressWarnings("unchecked")
    synchronized void setPluginUnchecked(CalculatorPlugin plugin) {
        setPluginChecked((P) plugin);
    }

    public void setCellIndex(int icell) {
        this.icell = icell;
    }

    /**
     * Sets the parameters the plugin was run with.
     */
    public void setParameters(Properties params) {
        this.params = params != null ? params : new Properties();
    }

    /**
     * Returns the progress monitor given to the plugin; the generic display shows no progress
     * (null).
     */
    public MProgressMonitor getProgressMonitor(Component parent) {
        return null;
    }

    public Component getParent() {
        return parent;
    }

    /**
     * Sets the arrow of the reaction whose fragments are run one by one.
     */
    public void setReactionArrow(DPoint3[] arrow) {
        reactionArrow = arrow;
    }

    /**
     * Returns true if the results of several fragments are collected and shown together, false
     * if each fragment's result is shown on its own.
     */
    public boolean isMultipleDisplay() {
        // The generic display collects all fragments, so the runner shows them together once.
        return true;
    }

    /**
     * Stores the result of the plugin's last run.
     */
    public void store() throws PluginException {
        // The list is created lazily. pop, clear and getResultComponent all treat null as empty.
        if (resultMolList == null) {
            resultMolList = new ArrayList();
        }
        // The list is raw. getResultComponent copies it into a Molecule array, so anything other
        // than a Molecule stored here fails there.
        resultMolList.add(plugin.getResultMolecule());
    }

    /**
     * Drops the last stored result.
     */
    public void pop() {
        if (resultMolList != null && !resultMolList.isEmpty()) {
            // An unset or empty list is left alone, so pop after clear does nothing.
            resultMolList.remove(resultMolList.size() - 1);
        }
    }

    /**
     * Drops all stored results.
     */
    public void clear() {
        if (resultMolList != null) {
            // The list is emptied but kept, so later store calls reuse it.
            resultMolList.clear();
        }
    }

    /**
     * Returns the component showing the stored results, null if there are none.
     */
    public Component getResultComponent() throws PluginException {
        if (resultMolList == null || resultMolList.isEmpty()) {
            return null;
        }
        Molecule[] mols = new Molecule[resultMolList.size()];
        resultMolList.toArray(mols);
        // The first molecule's dimension decides for the whole set.
        if (mols[0].getDim() == 3) {
            return createSpacePanel(mols);
        }
        return createViewPanel(mols);
    }

    /**
     * Returns a panel of display parameters shown with the result; the displays here have none
     * (null).
     */
    public ParameterPanel getParameterPanel() {
        return null;
    }

    /**
     * Returns the plugin's warning about its last results, or null.
     */
    public String getRemark() throws PluginException {
        return plugin.getRemark();
    }

    /**
     * Returns the message shown when there is no result.
     */
    public Component getErrorComponent() {
        String msg = plugin.getErrorMessage();
        // An empty message counts as no message.
        if (msg == null || msg.isEmpty()) {
            msg = "No result.";
        }
        return new JOptionPane(msg, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the title of the result windows: the plugin's class name without "Plugin", with
     * its words spaced (e.g. "Elemental Analyser", "logP").
     */
    public String getTitle() {
        // "ElementalAnalyserPlugin" loses its suffix and becomes "ElementalAnalyser".
        String name = plugin.getClass().getSimpleName().replaceFirst("Plugin(Impl)?$", "");
        // A space goes only between two lowercase letters and an uppercase-then-lowercase pair.
        // "ElementalAnalyser" becomes "Elemental Analyser", while "logP" and "pKa" stay whole.
        return name.replaceAll("(?<=[a-z]{2})(?=[A-Z][a-z])", " ");
    }

    /**
     * Returns true if per-atom results are listed for heavy atoms only.
     */
    protected boolean isMSpaceDisplayLabelOnlyOnHeavyAtoms() {
        return false;
    }

    /**
     * Shows 3D results. The generic display shows them in a view panel, seen along the z axis.
     */
    protected Component createSpacePanel(Molecule[] mols) throws PluginException {
        return createViewPanel(mols);
    }

    /**
     * Shows the molecules with their results as text, at most 3 in a row.
     */
    protected ViewPanel createViewPanel(Molecule[] mols) throws PluginException {
        // Two visible rows, up to 3 columns, cell size 250, and text results (type 2).
        return createViewPanel(mols, 2, Math.min(mols.length, 3), 250, 2);
    }

    /**
     * Creates a view panel of the molecules.
     *
     * @param rows the number of visible rows
     * @param cols the number of columns
     * @param size the cell size
     * @param type the result text of a cell: 0 none, 1 label, 2 text, 3 text with superscripts
     */
    protected ViewPanel createViewPanel(Molecule[] mols, int rows, int cols, int size, int type) {
        if (mols == null || mols.length == 0) {
            return null;
        }
        // This is ceiling division: 7 molecules in 3 columns need 3 rows.
        int nrows = (mols.length + cols - 1) / cols;
        Properties viewProps = new Properties();
        viewProps.put("rows", "" + nrows);
        viewProps.put("cols", "" + cols);
        viewProps.put("visibleCols", "" + cols);
        // With 7 molecules in 3 columns and rows 2, there are 3 rows but only 2 are visible.
        viewProps.put("visibleRows", "" + Math.min(rows, nrows));
        viewProps.put("param", ":M:" + size + ":" + size);
        viewProps.put("layout", ":2:1:M:0:0:1:1:c:b:1:1:T:1:0:1:1:w:n:0:1");
        // Every cell takes the first molecule's dimension.
        ViewPanel vp = new ViewPanel(null, mols[0].getDim(), null);
        vp.setProperties(viewProps);
        vp.setBorderWidth(1);
        vp.setEditable(0);
        vp.setDetachable(false);
        for (int i = 0; i < mols.length; i++) {
            vp.setM(i, new Molecule[] {mols[i]});
            // Type 0 shows no text at all, not even the pH line. For other types the pH line
            // appears even when the molecule has no results.
            String text = type == 0 ? null : appendpHText(getPropertyText(mols[i]));
            if (text != null) {
                if (type == 1) {
                    vp.setL(i, text);
                } else {
                    vp.setT(i, type == 3 ? NameConverter.convertToSuperscriptedString(text) : text);
                }
            }
        }
        return vp;
    }

    /**
     * Returns the results the molecule carries as properties, one "type: value" line each; a
     * per-atom result is listed atom by atom ("C1: 0.1, O2: -0.3").
     */
    protected String getPropertyText(Molecule mol) {
        StringBuilder sb = new StringBuilder();
        for (String key : mol.properties().getKeys()) {
            String value = mol.properties().get(key).convertToString();
            if (sb.length() > 0) {
                sb.append(LINE_SEP);
            }
            sb.append(plugin.getTypeString(key)).append(": ");
            String[] values = value.split(";");
            // Per-atom listing needs exactly one ";"-separated value per atom. When the counts
            // differ, the raw string is shown unchanged.
            if (plugin.getResultDomain(key) == CalculatorPlugin.ATOM && values.length == mol.getAtomCount()) {
                String sep = "";
                for (int i = 0; i < values.length; i++) {
                    MolAtom atom = mol.getAtom(i);
                    // Skipped hydrogens still consume their index, so labels keep following atom
                    // positions. If atom 2 is a skipped H, the next label ends in 3.
                    if (atom.getAtno() == 1 && isMSpaceDisplayLabelOnlyOnHeavyAtoms()) {
                        continue;
                    }
                    // Labels are 1-based: a carbon at index 0 prints as "C1".
                    sb.append(sep).append(atom.getSymbol()).append(i + 1).append(": ").append(values[i]);
                    sep = ", ";
                }
            } else {
                sb.append(value);
            }
        }
        // Returning null rather than "" tells appendpHText that there are no results, so it
        // returns the pH line alone.
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Appends the pH the plugin was run at (its "pH" parameter), if any.
     */
    protected String appendpHText(String text) {
        String pH = params.getProperty("pH");
        // A blank or whitespace-only pH adds no line.
        if (pH == null || pH.trim().isEmpty()) {
            return text;
        }
        String line = "(pH " + pH.trim() + ")";
        return text == null ? line : text + LINE_SEP + line;
    }

    /**
     * Returns the values as labels, e.g. pH values "0.0", "7.4".
     */
    protected String[] getLabels(double[] values) {
        // Locale.ENGLISH keeps a decimal point. "0.0#" prints 7 as "7.0" and 7.456 as "7.46".
        DecimalFormat f = new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = f.format(values[i]);
        }
        return labels;
    }

    /**
     * Returns a text table: the header's "|"-separated column names, then one row per label with
     * the label and the series' values at it (values[series][row]).
     */
    protected String getTableText(String header, String[] labels, double[][] values) {
        // Every value gets exactly two decimals, so 3.1 prints as "3.10".
        DecimalFormat f = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        List<String> names = new ArrayList<>();
        // Blank names are dropped, so "|a||b|" gives two columns.
        for (String name : header.split("\\|")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        // All columns share one width: the larger of 8 and the longest name plus 2. This keeps
        // right-aligned names apart.
        int width = 8;
        for (String name : names) {
            width = Math.max(width, name.length() + 2);
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(pad(name, width));
        }
        // Each row reads series[j] from every series, so a series shorter than labels throws
        // ArrayIndexOutOfBoundsException. The header's column count is not compared with the
        // series count.
        for (int j = 0; j < labels.length; j++) {
            sb.append(LINE_SEP).append(pad(labels[j], width));
            for (double[] series : values) {
                sb.append(pad(f.format(series[j]), width));
            }
        }
        return sb.toString();
    }

    /**
     * Right-aligns by padding on the left. Text already at or over the width is kept whole.
     */
    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) {
            sb.insert(0, ' ');
        }
        return sb.toString();
    }

    /**
     * Creates the result view of charted results.
     */
    protected ResultView createResultView(String title, MolPanel mpan) {
        // Without a molecule panel, the host component is used, and it can be null.
        return new ResultView(title, mpan != null ? mpan : parent);
    }

    /**
     * A panel of display parameters, shown with the result.
     */
    public interface ParameterPanel {

        Component getComponent();
    }
}
