/*
 * Shows a molecule drawing above an update panel. It re-fires that panel's update events from
 * itself under the same property name, so code holding only this viewer can listen for them. As a
 * Drawable, its image is the molecule drawing alone.
 */
package beldetia.calculations.ui.solubility.result;

import beldetia.calculations.ui.Drawable;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class SolubilityMoleculeViewer extends JComponent implements Drawable {

    // auto serial version UID
    private static final long serialVersionUID = 6746799156819859217L;

    private final SimpleMoleculeViewer moleculeViewer;
    private final UpdatePanel updatePanel;

    public SolubilityMoleculeViewer() {
        super();
        moleculeViewer = new SimpleMoleculeViewer();
        updatePanel = new UpdatePanel();
        updatePanel.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals(UpdatePanel.PROPERTY_KEY_MOLECULE_UPDATE)) {
                firePropertyChange(UpdatePanel.PROPERTY_KEY_MOLECULE_UPDATE, false, true);
            }
        });
        setLayout(new BorderLayout());
        add(moleculeViewer, BorderLayout.CENTER);
        add(updatePanel, BorderLayout.SOUTH);
    }

    public void setMolecule(Molecule molecule) {
        // Setting any molecule, null included, enables the Update button.
        updatePanel.updateButton().setEnabled(true);
        moleculeViewer.setMolecule(molecule);
        repaint();
    }

    public boolean isAutomaticUpdateSelected() {
        return updatePanel.autoCalcCheckBox().isSelected();
    }
    
    @Override
    public BufferedImage getImage() {
        // Only the inner drawing is captured, at its current size, so the update panel is left out
        // of the image.
        BufferedImage image = new BufferedImage(moleculeViewer.getWidth(), moleculeViewer.getHeight(), BufferedImage.TYPE_INT_RGB);
        moleculeViewer.paint(image.getGraphics());
        return image;
    }
}
