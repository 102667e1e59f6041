package beldetia.calculations.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * <p>A modal dialog showing a component with an OK and a Cancel button.</p>
 */
public class InputDialog {

    private final JComponent content;

    /**
     * @param content The component shown in the dialog.
     */
    public InputDialog(final JComponent content) {
        this.content = content;
    }

    /**
     * Shows the dialog and waits until it is closed.
     * @param parent The component the dialog is placed over.
     * @param title The title of the dialog.
     * @return {@link JOptionPane#OK_OPTION} (0) if OK was pressed, otherwise another value.
     */
    public int showDialog(final Component parent, final String title) {
        // PLAIN_MESSAGE shows no icon. Closing the window returns CLOSED_OPTION (-1), not
        // CANCEL_OPTION, so only OK_OPTION means accepted.
        return JOptionPane.showConfirmDialog(parent, content, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }
}
