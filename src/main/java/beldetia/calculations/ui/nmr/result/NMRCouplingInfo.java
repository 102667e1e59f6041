/*
 * Shows every coupling constant of the given multiplets as a sortable, single-selection table with
 * one row per atom pair: first atom, coupled atom (both 1-based) and the value in Hz. setSpectrum
 * rebuilds the model in two passes over the same constants, one to count the rows and one to fill
 * them. When a row is chosen, the selection listener reads the pair back from the model and fires
 * a "selection" property change carrying an int[] of the two atom numbers, but only when the pair
 * differs from the last one announced.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class NMRCouplingInfo extends JTable {
    private final QualityCellRenderer renderer;

    /**
     * Four decimals with grouping, so 1234.5 formats as "1,234.5000" and 7 as "7.0000".
     */
    private static final DecimalFormat FORMATTER = new DecimalFormat("#,##0.0000");


    public static final String PROPERTY_KEY_SELECTION = "selection";
    /**
     * Last pair announced, so reselecting the same pair (e.g. after a re-sort) fires no repeated
     * event; -1 means none is selected.
     */
    private int lastSelectedAtom1 = -1;
    private int lastSelectedAtom2 = -1;

    public NMRCouplingInfo() {
        renderer = new QualityCellRenderer(getBackground(), getSelectionBackground());
        setAutoCreateRowSorter(true);

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(e -> {
            if (getSelectedRow() >= 0) {
                // The table has a row sorter, so the view row must be turned into a model row
                // before reading; columns 0 and 1 hold the 1-based atom numbers written by
                // setSpectrum.
                int atom1 = (int) getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 0);
                int atom2 = (int) getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 1);
                if (lastSelectedAtom1 != atom1 || lastSelectedAtom2 != atom2) {
                    lastSelectedAtom1 = atom1;
                    lastSelectedAtom2 = atom2;

                    // The old value is null, so the event always goes out whenever this line is
                    // reached; listeners receive the pair as {atom1, atom2}.
                    firePropertyChange(PROPERTY_KEY_SELECTION, null, new int[]{atom1, atom2});
                }

            } else {
                // Forgetting the pair once nothing is selected lets the same pair fire again when
                // it is picked after a clear.
                lastSelectedAtom1 = -1;
                lastSelectedAtom2 = -1;
            }
        });
    }

    /**
     * A constant becomes a row only when it is neither zero nor NaN. For example, if a multiplet
     * atom j has constants [3.5, 0, NaN] against an atom map of three entries, only the first
     * gives a row.
     */
    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
        // This pass only sizes the model; its filter must stay identical to the one in the fill
        // loop so that each created row is filled exactly once.
        int count = 0;
        for (int i = 0; i < multiplets.length; i++) {
            for (int j = 0; j < multiplets[i].getAtomCount(); j++) {
                for (int k = 0; k < multiplets[i].getAtomMap().length; k++) {
                    double constant = multiplets[i].getCouplingConstants(j, NMRSpectrum.Unit.Hz)[k];
                    if (constant != 0 && !Double.isNaN(constant)) {
                        count++;
                    }
                }
            }

        }

        // A new model replaces the old one, and because auto-created sorting is on, the table also
        // builds a new sorter for it.
        setModel(new SpectrumUtility.NotEditableModel(
                new String[]{"Atom 1", "Atom 2", "Value"}, count,
                new Class<?>[]{Integer.class, Integer.class, SpectrumUtility.Shift.class}));
        // Setting the model rebuilds the columns, so the renderer has to be attached again after
        // every setModel call.
        for (int i = 0; i < getModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        int index = 0;

        for (int i = 0; i < multiplets.length; i++) {
            for (int j = 0; j < multiplets[i].getAtomCount(); j++) {
                for (int k = 0; k < multiplets[i].getAtomMap().length; k++) {
                    double constant = multiplets[i].getCouplingConstants(j, NMRSpectrum.Unit.Hz)[k];
                    if (constant != 0 && !Double.isNaN(constant)) {
                        // Stored 1-based; the selection listener passes these numbers on
                        // unchanged.
                        getModel().setValueAt(multiplets[i].getAtomIndex(j) + 1, index, 0);
                        getModel().setValueAt(multiplets[i].getAtomMap()[k] + 1, index, 1);

                        SpectrumUtility.Shift shift = new SpectrumUtility.Shift(NMRSpectrum.Unit.Hz, multiplets[i].getCouplingConstants(j, NMRSpectrum.Unit.Hz)[k]);
                        shift.setFormatter(FORMATTER);
                        getModel().setValueAt(shift, index, 2);
                        index++;
                    }
                }
            }

        }
    }

    /**
     * One renderer instance paints every cell, so each call first resets the colors; otherwise a
     * selected or colored cell would leave its colors on the next cell.
     */
    private class QualityCellRenderer extends DefaultTableCellRenderer {
        private final Color selectionBgColor;
        private final Color defaultBgColor;
        private final Color selectionFgColor;
        private final Color defaultFgColor;

        private final Color DEFAULT_COLOR = Color.black;
        private final Color GOOD_COLOR = new Color(0, 150, 50);
        private final Color MEDIUM_COLOR = new Color(200, 150, 50);
        private final Color BAD_COLOR = new Color(200, 50, 50);


        /**
         * The default and selection colors are taken once from the renderer's own settings at
         * construction.
         */
        QualityCellRenderer(Color defaultColor, Color selectionColor) {
            selectionBgColor = getSelectionBackground();
            selectionFgColor = getSelectionForeground();
            defaultBgColor = getBackground();
            defaultFgColor = getForeground();
            setFont(getFont().deriveFont(Font.PLAIN));
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isSelected) {
                setBackground(selectionBgColor);
                setForeground(selectionFgColor);
            } else {
                setBackground(defaultBgColor);
                setForeground(defaultFgColor);
            }
            if (column == 3 && value != null) {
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
                        setForeground(DEFAULT_COLOR);
                }
            }
            // Null cells are painted as empty text instead of "null".
            setText(value != null ? value.toString() : "");
            return this;
        }
    }
}
