/* Stand-in for the framework's MolPanel: the base of the host's molecule panels; gives the host's parameters, reports errors in a dialog and passes the actions it is sent on to the host. */
package beldetia.marvin.common.swing;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel that holds molecules. Plugin options panes send their OK to it as an action whose
 * command is the plugin key; the panel passes every action on to the listeners the host added.
 */
public abstract class MolPanel extends JPanel implements ActionListener {

    private final Properties parameters;
    private final ErrorDisplay errorDisplay = new ErrorDisplay();
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param parameters the host's parameters (such as "toolfiles"), read by {@link #getParameter(String)}
     */
    protected MolPanel(Properties parameters) {
        this.parameters = parameters != null ? parameters : new Properties();
    }

    /**
     * @return the host's parameter of that name, or null
     */
    public String getParameter(String name) {
        return parameters.getProperty(name);
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    /**
     * @return the debug level: the host's "debug" parameter, 0 if not given
     */
    public int getDebug() {
        String d = getParameter("debug");
        return d == null ? 0 : Integer.parseInt(d.trim());
    }

    /**
     * Adds a listener that gets the actions sent to this panel.
     */
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Shows errors in a (non-modal) error dialog over the panel, and on standard error.
     */
    public class ErrorDisplay {

        public void error(String message, Throwable t) {
            String text = t == null || t.getMessage() == null || message.contains(t.getMessage())
                    ? message : message + "\n" + t.getMessage();
            System.err.println(text);
            show(text);
        }

        public void firewallError(SecurityException e, String message) {
            error(message != null ? message : "Operation not permitted.", e);
        }

        private void show(String text) {
            if (GraphicsEnvironment.isHeadless()) {
                return;
            }
            Component parent = MolPanel.this;
            JDialog dialog = new JOptionPane(text, JOptionPane.ERROR_MESSAGE).createDialog(parent, "Error");
            dialog.setModal(false);
            dialog.setVisible(true);
        }
    }
}
