/*
 * Shows a spectrum's multiplets as a sortable, single-selection table and keeps one chosen
 * multiplet in step with the highlighted row. setSpectrum builds a fresh read-only model with one
 * row per multiplet and stores the Multiplet object itself in column 3, so a row can always be
 * mapped back to its multiplet. Row clicks and programmatic calls both go through select, which
 * records the choice, moves the table selection to the matching view row and fires a selection
 * property change. A shared renderer paints the selection and colours the quality column by
 * classification.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class NMRMultipletInfo extends JTable{

	/**
	 * Property name fired by select, with the previous and the new multiplet as old and new
	 * values.
	 */
	public static final String PROPERTY_KEY_SELECTION = "selection";

	/**
	 * Multiplet currently chosen; select compares against it to skip repeats, and the renderer
	 * paints selection colours only while it is non-null.
	 */
	private Multiplet selected;
	private final ColoredCellRenderer renderer = new ColoredCellRenderer();

	public NMRMultipletInfo() {
		setAutoCreateRowSorter(true);

		this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getSelectionModel().addListSelectionListener(e -> {
			// Clearing the selection reports row -1, so only real rows are mapped; the view row is
			// converted to a model row because sorting reorders the rows.
			if (getSelectedRow() >= 0) {
				select((Multiplet)getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 3));
			}
		});
		// re-apply the selection so the highlighted row follows the sorting
		this.getRowSorter().addRowSorterListener(e -> {
			// select(null) resets selected first, otherwise select(current) would find an equal
			// multiplet and skip finding its new row.
			Multiplet current = selected;
			select(null);
			select(current);
		});
	}

	public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
		// The column classes let the row sorter order atom numbers through
		// AtomIndexArray.compareTo and intensities as integers.
		setModel(new SpectrumUtility.NotEditableModel(
				new String[] { "Atom numbers", "Chemical shift", "Net intensity", "Multiplet information", "Quality" },
				spectrum.getMultiplets().length,
				new Class[] { AtomIndexArray.class, SpectrumUtility.Shift.class,
						Integer.class, Multiplet.class, NMRCoefficient.ErrorClassification.class }));
		// setModel rebuilds the columns, so the renderer has to be installed again after every
		// model change.
		for (int i = 0; i < this.getModel().getColumnCount(); i++) {
			this.getColumnModel().getColumn(i).setCellRenderer(renderer);
		}

		for (int i = 0; i < multiplets.length; i++) {
			getModel().setValueAt(new AtomIndexArray(multiplets[i].getAtomIndices()), i, 0);
			getModel().setValueAt(new SpectrumUtility.Shift(spectrum.getUnit(), multiplets[i].getShift()), i, 1);
			getModel().setValueAt(multiplets[i].getNetIntensity(), i, 2);
			getModel().setValueAt(multiplets[i], i, 3);
			getModel().setValueAt(multiplets[i].getShiftErrorClassification(), i, 4);
		}
	}

	public void select(Multiplet multiplet) {
		if (multiplet == null) {
			clearSelection();
		} else {
			// The equality check also stops recursion: setSelectionInterval below triggers the
			// list selection listener, which calls select with the same multiplet and returns
			// here.
			if (!multiplet.equals(this.selected)) {
				Multiplet old = selected;
				selected = multiplet;

				for (int i = 0; i < getModel().getRowCount(); i++) {
					// View rows are walked and compared by identity with the object stored in
					// model column 3, so the selection index is given in view order.
					if (getModel().getValueAt(getRowSorter().convertRowIndexToModel(i), 3) == multiplet) {
						getSelectionModel().setSelectionInterval(i, i);
					}
				}
				firePropertyChange(PROPERTY_KEY_SELECTION, old, selected);
			}
		}
		repaint();
	}

	@Override
	public void clearSelection() {
		this.selected = null;
		getSelectionModel().clearSelection();
	}

	private class ColoredCellRenderer extends DefaultTableCellRenderer {

		private final Color GOOD_COLOR = new Color(0, 150, 50);
		private final Color MEDIUM_COLOR = new Color(200, 150, 50);
		private final Color BAD_COLOR = new Color(200, 50, 50);

		private final Color selectionBgColor;
		private final Color defaultBgColor;
		private final Color selectionFgColor;
		private final Color defaultFgColor;

		ColoredCellRenderer() {
			setFont(getFont().deriveFont(Font.PLAIN));
			// Inside this inner class the two selection getters resolve to the enclosing table,
			// while getBackground and getForeground return the renderer's own initial colours.
			selectionBgColor = getSelectionBackground();
			selectionFgColor = getSelectionForeground();
			defaultBgColor = getBackground();
			defaultFgColor = getForeground();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// One renderer instance is reused for every cell, so the default colours must be
			// restored whenever the selection colours do not apply.
			if (selected != null && (isSelected || hasFocus)) {
				setBackground(selectionBgColor);
				setForeground(selectionFgColor);
			} else {
				setBackground(defaultBgColor);
				setForeground(defaultFgColor);
			}

			// Quality is recognised by its model column, so it keeps its colour after columns are
			// dragged; the colour replaces only the foreground chosen above.
			if (table.convertColumnIndexToModel(column) == 4 && value != null) {
				switch ((NMRCoefficient.ErrorClassification)value) {

				case good:
					setForeground(GOOD_COLOR);
					break;
				case medium:
					setForeground(MEDIUM_COLOR);
					break;
				case poor:
					setForeground(BAD_COLOR);
					break;
				}
			}
			setText(value != null ? value.toString() : "");
			return this;
		}
	}

	private static class AtomIndexArray implements Comparable<AtomIndexArray> {

		private final int[] indexes;

		AtomIndexArray(int[] atomIndices) {
			this.indexes = atomIndices;
		}

		@Override
		public String toString() {
			return SpectrumUtility.arrayToString(indexes);
		}

		@Override
		public int compareTo(AtomIndexArray o) {
			// A missing or empty array sorts before everything, even another empty one; otherwise
			// the first atom index decides, e.g. [3, 5] against [7] gives 3 - 7 = -4, so it comes
			// first.
			if (this.indexes == null || this.indexes.length == 0) {
				return -1;
			}
			if (o.indexes == null || o.indexes.length == 0) {
				return 1;
			}
			return this.indexes[0] - o.indexes[0];
		}
	}

}
