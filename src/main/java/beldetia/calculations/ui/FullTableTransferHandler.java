package beldetia.calculations.ui;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Copies all table data, including the column headers, as tab separated text.
 */
public class FullTableTransferHandler extends TransferHandler {
    /**
     * Create a Transferable to use as the source for a data transfer.
     *
     * @param c The component holding the data to be transfered. This argument is provided to enable sharing of TransferHandlers by multiple components.
     * @return The representation of the data to be transfered.
     */
    @Override
    protected Transferable createTransferable(final JComponent c) {
        // Any other component type yields null, so no transfer is started.
        if (c instanceof JTable) {
            JTable table = (JTable) c;

            final StringBuilder plainBuf = new StringBuilder();

            //Column header line
            for (int col = 0; col < table.getColumnCount(); col++) {
                // Headers come from the view, in the same order as the cells below.
                final Object obj = table.getColumnName(col);
                final String val = obj == null ? "" : obj.toString();
                plainBuf.append(val);
                plainBuf.append('\t');
            }
            // Replaces the trailing tab with a newline. Zero columns leave the buffer empty, and
            // deleteCharAt then throws.
            plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");

            //Table cells
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int col = 0; col < table.getColumnCount(); col++) {
                    final Object obj = table.getValueAt(row, col);
                    final String val = obj == null ? "" : obj.toString();
                    plainBuf.append(val);
                    plainBuf.append('\t');
                }
                plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");
            }
            // Removes the final newline, so two rows with columns a and b give "a\tb\n1\t2\n3\t4".
            plainBuf.deleteCharAt(plainBuf.length() - 1); //last line
            return new StringSelection(plainBuf.toString());
        }
        return null;
    }

    /**
     * @param c The component holding the data to be transfered. This argument is provided to enable sharing of TransferHandlers by multiple components.
     * @return {@link TransferHandler#COPY}
     */
    @Override
    public int getSourceActions(final JComponent c) {
        return COPY;
    }
}
