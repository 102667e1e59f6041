package beldetia.calculations.ui;

import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>Provides a panel for a molecule viewer with an 'Update' button and an automatic calculation checkbox below it.</p>
 * @see UpdatableMoleculeViewer#PROPERTY_KEY_MOLECULE_UPDATE
 */
public abstract class UpdatableMoleculeViewer extends JComponent implements Drawable {

    /**
     * This key is fired when the 'Update' button or the automatic calculation checkbox is pressed.
     */
    public static final String PROPERTY_KEY_MOLECULE_UPDATE = "moleculeUpdatePropertyKey";

    /**
     * Created lazily because the constructor reaches these getters.
     */
    private JPanel updatePanel;
    private JButton updateButton;

    /**
     * getMoleculeViewer is abstract and called from this constructor, so subclass fields are still
     * unset at that point; an implementation must not depend on them.
     */
    protected UpdatableMoleculeViewer() {
        setLayout(new BorderLayout());
        add(getMoleculeViewer(), BorderLayout.CENTER);
        add(getUpdatePanel(), BorderLayout.SOUTH);
    }

    private JPanel getUpdatePanel() {
        if (updatePanel == null) {
            updatePanel = new JPanel();
            updatePanel.setBackground(Color.white);
            updatePanel.setLayout(new BoxLayout(updatePanel, BoxLayout.LINE_AXIS));
            updatePanel.add(Box.createHorizontalGlue());
            updatePanel.add(getUpdateButton());
            updatePanel.add(getAutoCallCheck());
            updatePanel.add(Box.createHorizontalGlue());
        }
        return updatePanel;
    }

    private JButton getUpdateButton() {
        if (updateButton == null) {
            updateButton = new JButton("Update");
            // A constant false to true pair is always a real change, so every click fires the
            // event.
            updateButton.addActionListener(e -> firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true));
        }
        return updateButton;
    }
    
    private JCheckBox autoCallCheck = null;

    private JCheckBox getAutoCallCheck() {       
        if ( autoCallCheck == null ) {
            autoCallCheck = new JCheckBox("Calculate automatically" );
            autoCallCheck.setToolTipText("Calculate automatically on structure change");
            autoCallCheck.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
            autoCallCheck.setBackground(Color.WHITE);
            autoCallCheck.addActionListener((ActionEvent e) -> {
                // Fires on both checking and unchecking; listeners must read
                // isAutomaticUpdateSelected to tell which happened.
                firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true);
            });
        }
        return autoCallCheck;
    }
    
    /**
     * <p>Returns whether automatic calculation is selected or not</p>
     * 
     * @return <p>True if the automatic calculation is selected, false otherwise</p>
     */
    public boolean isAutomaticUpdateSelected() {
        // Goes through the getter so the check box exists even if this is called before the panel
        // is built.
        return getAutoCallCheck().isSelected();
    }

    protected abstract MoleculeViewComponent getMoleculeViewer();

    public void setMolecule(final Molecule molecule) {
        // Only enables the button. Nothing shown disables it, so this is a no-op unless a subclass
        // does.
        this.getUpdateButton().setEnabled(true); //when a new molecule is set, the update button is enabled
        getMoleculeViewer().setMolecule(molecule);
        repaint();
    }
}
