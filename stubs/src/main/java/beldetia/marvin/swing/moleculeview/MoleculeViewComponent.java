/* Stand-in for the framework's MoleculeViewComponent: a component showing one molecule (CDK depiction through MolPrinter) scaled to its size; the wheel zooms and dragging moves the picture when enabled. */
package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

public class MoleculeViewComponent extends JComponent {

    private final MolPrinter printer = new MolPrinter();
    private boolean zoomEnabled;
    private boolean translateEnabled;
    private double relativeScale = 1;
    private double zoom = 1;
    private final Point offset = new Point();
    private Point dragStart;

    public MoleculeViewComponent() {
        setOpaque(true);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (zoomEnabled) {
                    zoom *= e.getWheelRotation() < 0 ? 1.1 : 1 / 1.1;
                    repaint();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                dragStart = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (translateEnabled && dragStart != null) {
                    offset.translate(e.getX() - dragStart.x, e.getY() - dragStart.y);
                    dragStart = e.getPoint();
                    repaint();
                }
            }
        };
        addMouseWheelListener(mouse);
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setTranslateEnabled(boolean enabled) {
        translateEnabled = enabled;
    }

    /** The share of the component the molecule fills. */
    public void setRelativeScaleFactor(double factor) {
        relativeScale = factor;
    }

    public void setMolecule(Molecule molecule) {
        printer.setMol(molecule);
        zoom = 1;
        offset.setLocation(0, 0);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        double f = relativeScale * zoom;
        int w = (int) (getWidth() * f), h = (int) (getHeight() * f);
        Rectangle r = new Rectangle((getWidth() - w) / 2 + offset.x, (getHeight() - h) / 2 + offset.y, w, h);
        printer.setBackgroundColor(getBackground());
        printer.setScale(printer.maxScale(r));
        printer.paint(g, r);
    }
}
