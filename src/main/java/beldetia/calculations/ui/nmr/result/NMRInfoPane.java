/*
 * Combines a multiplet table, an atom table and, when coupling data is requested, a coupling table
 * as tabs of one pane. setSpectrum stores the spectrum, multiplets and coupling flag, and update
 * pushes them into the tables and re-applies the stored selection. A multiplet chosen in either
 * the atom or the multiplet table comes back through select, which syncs both tables, clears the
 * coupling row and fires "selection". A pair chosen in the coupling table is passed on as
 * "atomSelection". Any table can be copied to the clipboard as tab-separated text, and printing
 * draws whichever table is visible.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class NMRInfoPane extends JTabbedPane {
    public static final String PROPERTY_KEY_SELECTION = "selection";
    public static final String PROPERTY_KEY_ATOM_SELECTION = "atomSelection";

    /**
     * Created lazily by the matching getters; use the getters so that the listeners are attached.
     */
    private NMRAtomInfo atomInfo;
    private NMRMultipletInfo multipletInfo;
    private NMRCouplingInfo couplingInfo;

    private Multiplet[] multiplets;
    /**
     * The multiplet last passed to select; update re-applies it after the tables are refilled.
     */
    private Multiplet selection;

    private NMRSpectrum spectrum;
    private boolean couplingNeeded;


    public NMRInfoPane() {
        super();
        setTabPlacement(JTabbedPane.BOTTOM);

        addTab("Multiplet information", new JScrollPane(getMultipletInfo()));
        addTab("Atom information", new JScrollPane(getAtomInfo()));
    }

    /**
     * Selections made in this table loop back into select, which keeps the multiplet table in
     * step.
     */
    private NMRAtomInfo getAtomInfo() {
        if (atomInfo == null) {
            atomInfo = new NMRAtomInfo();
            atomInfo.addPropertyChangeListener(evt -> {
                if (PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
                    select((Multiplet) evt.getNewValue());
                }
            });
            atomInfo.setDropMode(DropMode.ON);
            atomInfo.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent evt) {
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        getPopUpMenu(atomInfo).show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });
        }
        return atomInfo;
    }

    private NMRMultipletInfo getMultipletInfo() {
        if (multipletInfo == null) {
            multipletInfo = new NMRMultipletInfo();
            multipletInfo.addPropertyChangeListener(evt -> {
                if (PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
                    select((Multiplet) evt.getNewValue());
                }
            });
            multipletInfo.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent evt) {
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        getPopUpMenu(multipletInfo).show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });
        }
        return multipletInfo;
    }

    /**
     * The table is created on first use even when no coupling tab is shown, because select and
     * print call this getter.
     */
    private NMRCouplingInfo getCouplingInfo() {
        if (couplingInfo == null) {
            couplingInfo = new NMRCouplingInfo();
            couplingInfo.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent evt) {
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        getPopUpMenu(couplingInfo).show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });
            couplingInfo.addPropertyChangeListener(evt -> {
                if (NMRCouplingInfo.PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
                    // Relays the coupling table's int[] atom pair under this pane's own key.
                    firePropertyChange(PROPERTY_KEY_ATOM_SELECTION, evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return couplingInfo;
    }

    /**
     * The fields must be stored before update, because update reads all three of them.
     */
    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets, boolean coupling) {
        this.multiplets = multiplets;
        this.couplingNeeded = coupling;
        this.spectrum = spectrum;

        update();
    }

    /**
     * The coupling tab is always at index 2, so it is removed and added again according to
     * couplingNeeded. Whether it was the visible tab is noted first, so it can be chosen again
     * after being re-added. For example, if the coupling tab is showing and couplingNeeded stays
     * true, it is removed, added back at index 2 and selected.
     */
    public void update() {
        getAtomInfo().setSpectrum(spectrum, multiplets);
        getMultipletInfo().setSpectrum(spectrum, multiplets);

        boolean couplingTabIsSelected = false;
        if (getTabCount() > 2 && getSelectedIndex() == 2) {
            couplingTabIsSelected = true;
        }

        if (getTabCount() > 2) {
            removeTabAt(2);
        }

        if (couplingNeeded) {
            addTab("Coupling information", new JScrollPane(getCouplingInfo()));
            getCouplingInfo().setSpectrum(spectrum, multiplets);
        }
        if (getTabCount() > 2 && couplingTabIsSelected) {
            setSelectedIndex(2);
        }

        // Refilling the tables drops their selections, so the stored multiplet is applied again; a
        // null selection clears both tables.
        select(selection);

    }

    public void highlight(Multiplet multiplet) {
        getCouplingInfo().getSelectionModel().clearSelection();
    }


    /**
     * Clearing the coupling row first also resets that table's last announced pair, so the same
     * pair can be announced again later. The "selection" event is suppressed when the old and new
     * multiplet are equal.
     */
    public void select(Multiplet multiplet) {
        if (multiplet == null) {
            clearSelection();
        } else {
            getCouplingInfo().getSelectionModel().clearSelection();
            Multiplet old = selection;
            getAtomInfo().select(multiplet);
            getMultipletInfo().select(multiplet);
            selection = multiplet;
            firePropertyChange(PROPERTY_KEY_SELECTION, old, multiplet);
        }
    }

    /**
     * Only the two multiplet-based tables are cleared, and no event is fired.
     */
    private void clearSelection() {
        selection = null;
        getAtomInfo().clearSelection();
        getMultipletInfo().clearSelection();
    }

    @Override
    public void print(Graphics graphics) {
        // Each tab wraps its table in a JScrollPane, so the viewport's view identifies the visible
        // table; anything else falls back to the multiplet table.
        Object shown = ((JScrollPane) getSelectedComponent()).getViewport().getView();
        if (getAtomInfo().equals(shown)) {
            getAtomInfo().print(graphics);
        } else if (getCouplingInfo().equals(shown)) {
            getCouplingInfo().print(graphics);
        } else {
            getMultipletInfo().print(graphics);
        }
    }

    /**
     * A new menu is built on every right click, with its copy action bound to the table that was
     * clicked.
     */
    private JPopupMenu getPopUpMenu(final JTable target) {
        JPopupMenu menu = new JPopupMenu("Menu");

        final Action copyAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyToClipBoard(target);
            }
        };
        copyAction.putValue(Action.NAME, "Copy to clipboard");
        menu.add(new JMenuItem(copyAction));

        return menu;
    }

    private void copyToClipBoard(JTable target) {
        TransferHandler th = new FullTableTransferHandler();
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        // exportToClipboard gets its text from createTransferable below.
        th.exportToClipboard(target, cb, TransferHandler.COPY);
    }

    public void copyAtomInfoToClipBoard() {
        copyToClipBoard(getAtomInfo());
    }

    public void copyCouplingInfoToClipBoard() {
        copyToClipBoard(getCouplingInfo());
    }

    public void copyMultipletInfoToClipBoard() {
        copyToClipBoard(getMultipletInfo());
    }

    /**
     * Exports the whole table (header and all rows) as tab-separated text.
     */
    static class FullTableTransferHandler extends TransferHandler {

        /**
         * Builds a header line from the column names, then one line per row in view order, so
         * sorting is kept. Each line has its trailing tab replaced by a newline, and the final
         * newline is removed. For example, a coupling table with one row gives "Atom 1\tAtom
         * 2\tValue\n1\t2\t<value>".
         */
        @Override
        protected Transferable createTransferable(JComponent c) {
            if (c instanceof JTable) {
                JTable table = (JTable) c;
                StringBuilder plainBuf = new StringBuilder();

                for (int col = 0; col < table.getColumnCount(); col++) {
                    Object obj = table.getModel().getColumnName(col);
                    String val = (obj == null) ? "" : obj.toString();
                    plainBuf.append(val);
                    plainBuf.append('\t');
                }
                plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");

                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int col = 0; col < table.getColumnCount(); col++) {
                        Object obj = table.getValueAt(row, col);
                        String val = (obj == null) ? "" : obj.toString();
                        plainBuf.append(val);
                        plainBuf.append('\t');
                    }
                    plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");
                }
                plainBuf.deleteCharAt(plainBuf.length() - 1); // remove the last newline
                return new StringSelection(plainBuf.toString());
            }
            // A component that is not a table produces no transferable, so nothing is exported.
            return null;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return COPY;
        }
    }
}
