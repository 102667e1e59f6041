/* Stand-in for the framework's OptionsPane: a plain options dialog of a plugin, one text field per parameter; its OK sends the plugin key as an action to the host's panel. */
package beldetia.marvin.plugin.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A non-modal dialog with the plugin's parameters. OK sends an action whose command is the plugin
 * key to the OK listener; Cancel hides the dialog.
 */
public class OptionsPane extends JDialog {

    private final Map<String, JTextField> fields = new LinkedHashMap<>();
    private final JButton ok = new JButton("OK");

    /**
     * @param parent the component the dialog belongs to
     * @param title the dialog title
     * @param key the plugin key sent with OK
     * @param parameters the parameters and their starting values
     * @param okListener gets OK
     */
    public OptionsPane(Component parent, String title, String key, Properties parameters, ActionListener okListener) {
        super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), title + " Options", false);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        for (String name : new TreeSet<>(parameters.stringPropertyNames())) {
            JTextField f = new JTextField(parameters.getProperty(name), 16);
            fields.put(name, f);
            form.add(new JLabel(name));
            form.add(f);
        }
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> setVisible(false));
        ok.addActionListener(e -> okListener.actionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, key)));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setLocationRelativeTo(parent);
    }

    /**
     * Replaces the content of the properties with the values of the fields.
     */
    public void getParameters(Properties params) {
        params.clear();
        for (Map.Entry<String, JTextField> e : fields.entrySet()) {
            params.setProperty(e.getKey(), e.getValue().getText().trim());
        }
    }

    /**
     * Enables or disables OK (disabled while the plugin runs).
     */
    public void setActionsEnabled(boolean enabled) {
        ok.setEnabled(enabled);
    }
}
