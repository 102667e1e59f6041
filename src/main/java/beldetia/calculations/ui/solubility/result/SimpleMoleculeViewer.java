package beldetia.calculations.ui.solubility.result;

import beldetia.marvin.MolPrinter;
import beldetia.marvin.util.ImportUtil;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Swing component that paints a single molecule scaled to fill whatever area it is asked to
 * repaint, on a white background.
 */
public class SimpleMoleculeViewer extends JComponent {

    private static final long serialVersionUID = 7345314128920779275L;

    private final MolPrinter molPrinter;

    public SimpleMoleculeViewer() {
        super();
        molPrinter = new MolPrinter();
    }

    public void setMolecule(Molecule molecule) {
        // A null molecule skips abbreviation fixing but is still handed to the printer, which
        // clears the view.
        if (molecule != null) {
            ImportUtil.fixAbbreviation(molecule);
        }
        molPrinter.setBackgroundColor(Color.WHITE);
        molPrinter.setMol(molecule);
        repaint();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.WHITE);
        Rectangle rect = g2.getClipBounds();
        g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        // Scale is recomputed on every paint from the whole component, so the drawing tracks
        // resizes and a partial repaint redraws its part of the same picture.
        Rectangle bounds = new Rectangle(getSize());
        molPrinter.setScale(molPrinter.maxScale(bounds));
        // Draws through the original Graphics, not the copy, so the copy only serves the
        // background fill before being disposed.
        molPrinter.paint(g, bounds);
        g2.dispose();
    }
}
