/*
 * Shows a list of TautomerInfo objects as a grid of TautomerInfoDisplay components, four per row,
 * and keeps the list and the displays in the same order. Each display reports its selection
 * changes, which are used to cap the number of needed tautomers, and its validity changes, which
 * are re-fired as this component's "valid" property. setTautomers must run before the other
 * methods, since they read the list and components it builds.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.ui.ValidatedComponent;
import beldetia.license.HasSpecialLicenseRule;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * This class displays a list of {@link TautomerInfo}s in a grid.
 * The row count of the grid is calculated from the size of the given list.
 */
@HasSpecialLicenseRule
public class TautomerTable extends ValidatedComponent {
    private static final int COLUMN_COUNT = 4;
    private static final int MAX_SELECTION_COUNT = 8;
    private List<TautomerInfo> tautomers;

    private List<TautomerInfoDisplay> displays;

    /**
     * Sets the {@link TautomerInfo}s displayed by this table.
     * @param tautomers {@link TautomerInfo}s to be displayed
     */
    public void setTautomers(List<TautomerInfo> tautomers) {
        this.tautomers = tautomers;
        this.displays = new ArrayList<>();
        removeAll();
        if (tautomers == null) {
            return;
        }
        // The first tautomer starts out needed, and this is set before its display is built, so
        // that display's checkbox shows it as ticked.
        if (!tautomers.isEmpty()) {
            tautomers.get(0).setNeeded(true);
        }
        // Row count is rounded up: for 9 tautomers, 9 / 4 = 2 and 9 % 4 = 1, so the grid has 3
        // rows.
        int rows = tautomers.size() / COLUMN_COUNT;
        int shift = tautomers.size() % COLUMN_COUNT > 0 ? 1 : 0;
        GridLayout layout = new GridLayout(rows + shift, COLUMN_COUNT);
        layout.setHgap(5);
        layout.setVgap(5);
        setLayout(layout);
        for (int i = 0; i < tautomers.size(); i++) {
            TautomerInfoDisplay display = new TautomerInfoDisplay(tautomers.get(i));
            display.addPropertyChangeListener(evt -> {
                if (evt.getPropertyName().equals(TautomerInfoDisplay.PROPERTY_KEY_SELECTED)) {
                    updateSelectionCount();
                } else if (evt.getPropertyName().equals(TautomerInfoDisplay.PROPERTY_KEY_VALIDITY)) {
                    firePropertyChange("valid", evt.getOldValue(), evt.getNewValue());
                }
            });
            add(display);
            displays.add(display);
        }
    }

    /**
     * Counts needed tautomers across the whole list. At exactly 8, every unneeded display is
     * disabled. Needed displays are never disabled, so a tick can still be removed, dropping the
     * count to 7 and re-enabling the rest.
     */
    private void updateSelectionCount() {
        int selectionCount = 0;
        for (TautomerInfo tautomerInfo : tautomers) {
            if (tautomerInfo.isNeeded()) {
                selectionCount++;
            }
        }
        for (TautomerInfoDisplay display : displays) {
            if (!display.getValue().isNeeded()) {
                display.setSelectable(selectionCount != MAX_SELECTION_COUNT);
            }
        }
    }

    /**
     * Gets the tautomers displayed in the table.
     * @return list of tautomers
     */
    public List<TautomerInfo> getTautomers() {
        return tautomers;
    }

    /**
     * Sets the selected tautomers.
     * @param tautomers the tautomers and their selection state to be updated
     */
    public void setSelectedTautomers(List<TautomerInfo> tautomers) {
        if (tautomers == null || tautomers.isEmpty()) {
            return;
        }
        for (TautomerInfo tautomer : tautomers) {
            // Looks up the display by the tautomer's index, which relies on components having been
            // added in list order. An index outside the grid makes getComponent throw.
            TautomerInfo current = ((TautomerInfoDisplay) getComponent(tautomer.getIndex())).getValue();
            current.setNeeded(tautomer.isNeeded());
            current.setMultiplier(tautomer.getMultiplier());
        }
    }

    static class NotEditableModel extends DefaultTableModel {

        NotEditableModel(int rowCount, int columnCount) {
            super(rowCount, columnCount);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }

    @Override
    public boolean isValidContent() {
        boolean valid = true;
        if (tautomers != null) {
            for (TautomerInfo tautomer : getTautomers()) {
                // With &=, one invalid tautomer makes the result false. A null list counts as
                // valid.
                valid &= tautomer.isValid();
            }
        }
        return valid;
    }
}
