/*
 * A white row holding an Update button and an automatic-calculation checkbox, centred by glue on
 * both sides. Both controls fire the same PROPERTY_KEY_MOLECULE_UPDATE event with identical
 * values. Listeners therefore tell the two apart by reading the checkbox state, as
 * isAutomaticUpdateSelected in the molecule viewer does. Both getters create their control on
 * first call; the constructor calls them, so the fields are set from then on.
 */
package beldetia.calculations.ui.solubility.result;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class UpdatePanel extends JPanel {    
        
    public static final String PROPERTY_KEY_MOLECULE_UPDATE = "moleculeUpdatePropertyKey";        

    private static final long serialVersionUID = -863354623804128397L;
    private JButton updateButton;
    private JCheckBox autoCalcCheckBox;
    
    public UpdatePanel() {
        super();
        setBackground(Color.white);
        setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
        add(Box.createHorizontalGlue());
        add(updateButton());
        add(autoCalcCheckBox());
        add(Box.createHorizontalGlue());
    }
    
    public JButton updateButton() {
        if(updateButton == null) {
            updateButton = new JButton("Update");
            updateButton.addActionListener(e -> {
                // The old value false and the new value true always differ, so every click fires
                // an event.
                UpdatePanel.this.firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true);
            });
        }
        return updateButton;
    }
    
    public JCheckBox autoCalcCheckBox() {
        if(autoCalcCheckBox == null) {
            autoCalcCheckBox = new JCheckBox("Calculate automatically");
            autoCalcCheckBox.setToolTipText("Calculate automatically on structure change");
            autoCalcCheckBox.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
            autoCalcCheckBox.setBackground(Color.WHITE);
            // Fires on every toggle, both when automatic updates are turned on and when they are
            // turned off.
            autoCalcCheckBox.addActionListener(e -> {
                UpdatePanel.this.firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true);
            });
        }
        return autoCalcCheckBox;
    }
}
