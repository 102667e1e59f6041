package beldetia.calculations.ui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>A modal dialog containing a {@link ValidatedComponent} and an OK button and a Cancel button.</p>
 */
public class ValidatedInputDialog extends JDialog {
    private final ValidatedComponent inputComponent;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel buttonPanel;
    /**
     * Stays CANCEL_OPTION unless OK is pressed; closing the window also counts as cancel.
     */
    private int result;

    /**
     * Creates a modal dialog containing the given {@link ValidatedComponent}. If given component is valid then the OK button can be pressed.
     * @param frame The frame of the dialog.
     * @param inputComponent The contained component.
     */
    public ValidatedInputDialog(final JFrame frame, final ValidatedComponent inputComponent) {
        // Modal: setVisible(true) blocks until a button hides the dialog, after which getResult is
        // meaningful.
        super(frame, true);
        this.setSize(800, 600);
        this.inputComponent = inputComponent;
        setLayout(new BorderLayout());
        add(inputComponent, BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);
        // The title is fixed regardless of what inputComponent contains.
        setTitle("Select tautomers");
        result = JOptionPane.CANCEL_OPTION;
    }

    private JPanel getButtonPanel(){
        if ( buttonPanel == null ) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(getOkButton());
            buttonPanel.add(getCancelButton());
            buttonPanel.add(Box.createHorizontalGlue());
        }
        return buttonPanel;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(evt -> {
                result = JOptionPane.CANCEL_OPTION;
                setVisible(false);
            });
        }
        return cancelButton;
    }

    private JButton getOkButton() {
        if ( okButton == null ) {
            okButton = new JButton("OK");
            okButton.addActionListener((java.awt.event.ActionEvent evt) -> {
                result = JOptionPane.OK_OPTION;
                setVisible(false);
            });

            // OK starts from the initial content's validity and is then updated on each "valid"
            // event. A null property name from the component would throw here.
            inputComponent.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                if ( evt.getPropertyName().equals( "valid" ) ){
                    okButton.setEnabled(inputComponent.isValidContent());
                }
            });
            okButton.setEnabled(inputComponent.isValidContent());
        }
        return okButton;
    }

    /**
     * Returns the result of the dialog
     * @return {@link JOptionPane#OK_OPTION} if the OK button was pressed, otherwise {@link JOptionPane#CANCEL_OPTION}.
     */
    public int getResult() {
        return result;
    }

    @Override
    public void setVisible(final boolean visible) {
        if ( visible ) {
            // Reset on every show so a reused dialog does not report the OK of an earlier showing.
            result = JOptionPane.CANCEL_OPTION;
        }
        // Must come after the reset: for a modal dialog this call blocks, and the buttons set
        // result during it.
        super.setVisible(visible);
    }

}
