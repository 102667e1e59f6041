/* Stand-in for the framework's SketchPanel: a plain sketcher panel that shows the molecule it holds (no editing); setting a molecule fires "mol". */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.MolPrinter;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Properties;

/**
 * Holds one molecule and draws it.
 */
public class SketchPanel extends MolPanel {

    private Molecule mol;

    /**
     * @param parameters the host's parameters (see {@link MolPanel#getParameter(String)})
     */
    public SketchPanel(Properties parameters) {
        super(parameters);
        setBackground(Color.white);
        setPreferredSize(new Dimension(500, 400));
    }

    /**
     * @return the molecule of the sketcher (not a copy), null if empty
     */
    public Molecule getMol() {
        return mol;
    }

    public void setMol(Molecule m) {
        Molecule old = mol;
        mol = m;
        repaint();
        firePropertyChange("mol", old, m);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (mol != null) {
            MolPrinter printer = new MolPrinter();
            printer.setBackgroundColor(getBackground());
            printer.setMol(mol);
            printer.paint(g, new Rectangle(0, 0, getWidth(), getHeight()));
        }
    }
}
