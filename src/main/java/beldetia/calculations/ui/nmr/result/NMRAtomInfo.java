package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Component that shows interpreted multiplet signals in text format (inside a table).
 */
public class NMRAtomInfo extends JTable {

    /**
     * Property key uniquely identifying the selection.
     */
    public static final String PROPERTY_KEY_SELECTION = "selection";

    /**
     * Maps <code>atomNumber</code> to multiplets that atom is a part of.
     */
    private final Map<Integer, Multiplet> multipletOfindex;

    /**
     * Currently selected multiplet object.
     */
    private Multiplet selected;

    /**
     * The registered cell renderer for atom information columns.
     */
    private final AtomTableCellRenderer renderer;

    /**
     * Default constructor.
     */
    public NMRAtomInfo() {
        multipletOfindex = new HashMap<>();
        setAutoCreateRowSorter(true);

        // Both constructor arguments are ignored by the renderer, which reads its colors from the
        // table and itself.
        renderer = new AtomTableCellRenderer(getBackground(), getSelectionBackground());

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(e -> {
            // A selected row whose atom number cell is empty counts as no selection.
            if (getSelectedRow() < 0 ||
                    getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 0) == null) {
                select(null);
            } else {
                Multiplet newSelection = multipletOfindex.get(
                        (Integer) getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 0) - 1);
                select(newSelection);
            }
        });

        getRowSorter().addRowSorterListener(e -> {
            // After sorting, view rows of the selected atoms change; clearing first makes select()
            // rebuild the row list instead of skipping an unchanged multiplet.
            reselect();
        });
    }

    /**
     * Clears the current selection and selects the same multiplet again, rebuilding its view rows.
     */
    private void reselect() {
        final Multiplet current = selected;
        select(null);
        select(current);
    }

    /**
     * Selects a desired multiplet entry on the table.
     *
     * @param multiplet to select; <code>null</code> for no selection.
     */
    public void select(Multiplet multiplet) {
        final Multiplet old = selected;
        if (multiplet == null) {
            selected = null;
            renderer.select(null);
            firePropertyChange(PROPERTY_KEY_SELECTION, old, selected);
            repaint();
        } else {
            // Selecting the already selected multiplet again does nothing and fires no event.
            if (!multiplet.equals(selected)) {
                selected = multiplet;
                ArrayList<Integer> selection = new ArrayList<>();
                for(int atomNumber: multiplet.getAtomIndices()) {
                    // Renderer selection holds view rows, so each model row is mapped through the
                    // sorter; rows with an empty first column are skipped.
                    for(int i = 0; i < getRowCount(); i++) {
                        final Object value = getModel().getValueAt(getRowSorter().convertRowIndexToModel(i), 0);
                        if (value != null && atomNumber == ((Integer) value) - 1) selection.add(i);
                    }
                }
                renderer.select(selection);
                firePropertyChange(PROPERTY_KEY_SELECTION, old, selected);
                repaint();
            }
        }
    }

    /**
     * Sets up the spectrum.
     *
     * @param spectrum meta spectrum object.
     * @param multiplets array of multiplet objects to display.
     */
    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
        // Row count equals the number of NMR active nuclei, while rows are filled from the atom
        // index list, so any extra rows stay empty.
        setModel(new SpectrumUtility.NotEditableModel(
                new String[]{"Atom number", "Chemical shift", "Net intensity", "Multiplet information", "Quality"},
                spectrum.getNumberOfNMRActiveNuclei(),
                new Class[]{Integer.class, SpectrumUtility.Shift.class, Integer.class, Multiplet.class, NMRCoefficient.ErrorClassification.class}));
        getRowSorter().addRowSorterListener(e -> reselect());
        for(int i = 0; i < getColumnCount(); i++) getColumnModel().getColumn(i).setCellRenderer(renderer);
        // Entries are added without clearing earlier ones, so an atom keeps its multiplet from a
        // previous spectrum unless a new multiplet covers it; an atom in two multiplets maps to
        // the later one.
        for (Multiplet multiplet : multiplets)
            for (int j = 0; j < multiplet.getAtomCount(); j++) multipletOfindex.put(multiplet.getAtomIndex(j), multiplet);

        final List<Integer> indexes = spectrum.getAtomIndexes();
        for(int i = 0; i < indexes.size(); i++){
            // Atom numbers are shown one-based; the selection code subtracts one again.
            getModel().setValueAt(indexes.get(i) + 1, i, 0);
            // Every listed atom must have a multiplet, otherwise the calls below throw.
            final Multiplet plet = multipletOfindex.get(indexes.get(i));
            getModel().setValueAt(new SpectrumUtility.Shift(spectrum.getUnit(), plet.getShift()), i, 1);
            getModel().setValueAt(plet.getNetIntensity(), i, 2);
            getModel().setValueAt(plet.toString(), i, 3);
            getModel().setValueAt(plet.getShiftErrorClassification(), i, 4);
        }
    }

    @Override
    public void clearSelection() {
        selected = null;
        // JTable's constructor can call clearSelection before the renderer field is assigned, so
        // null is possible here.
        if (renderer != null) {
            renderer.select(null);
        }
        repaint();
    }

    /**
     * Renderer class that is able to color table cells according to their content.
     */
    private class AtomTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * Currently selected view row indices.
         */
        private List<Integer> selection;

        /** Color to show with atom entries with distinct good assignments. */
        final private Color GOOD_COLOR = new Color(0, 150, 50);

        /** Color to show with atom entries with distinct middle assignments. */
        final private Color MEDIUM_COLOR = new Color(200, 150, 50);

        /** Color to show with atom entries with distinct bad assignments. */
        final private Color BAD_COLOR = new Color(200, 50, 50);

        /** Default selection background color. */
        final private Color selectionBgColor, defaultBgColor;

        /** Default selection font color. */
        final private Color selectionFgColor, defaultFgColor;

        /**
         * Default constructor.
         * @param defaultColor default background color of cells.
         * @param selectionColor default background color of cells when selected.
         */
        AtomTableCellRenderer(Color defaultColor, Color selectionColor){
            this.selectionBgColor = NMRAtomInfo.this.getSelectionBackground();
            this.selectionFgColor = NMRAtomInfo.this.getSelectionForeground();
            this.defaultBgColor = this.getBackground();
            this.defaultFgColor = this.getForeground();
            setFont(getFont().deriveFont(Font.PLAIN));
        }

        /**
         * Selects a certain multiplet based on the provided parameter on the cell renderer.
         * 
         * @param selection to mark on entry table.
         */
        public void select(List<Integer> selection) {
            this.selection = selection;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Highlight follows the multiplet selection rows, not the isSelected flag passed by
            // the table.
            if (selection != null && selection.contains(row)) {
                setBackground(selectionBgColor);
                setForeground(selectionFgColor);
            }
            else {
                setBackground(defaultBgColor);
                setForeground(defaultFgColor);
            }
            // The quality column colors its text by classification, overriding the selection
            // foreground.
            if (table.convertColumnIndexToModel(column) == 4 && value != null) {
                switch ((NMRCoefficient.ErrorClassification) value) {
                    case good:
                        setForeground(GOOD_COLOR);
                        break;
                    case medium:
                        setForeground(MEDIUM_COLOR);
                        break;
                    case poor:
                        setForeground(BAD_COLOR);
                        break;
                    default:
                        setForeground(Color.black);
                        break;
                }
            }

            // Empty cells show as blank text rather than "null".
            setText(value != null ? value.toString() : "");
            return this;
        }
    }
}
