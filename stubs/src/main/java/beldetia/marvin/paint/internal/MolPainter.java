/* Stand-in for the framework's MolPainter: draws a document's molecule from its own 2D coordinates (bonds as lines, hetero atom symbols, checker marks as coloured discs, atom numbers and atom property labels when asked) and maps molecule coordinates to screen points. */
package beldetia.marvin.paint.internal;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

/**
 * A molecule without coordinates gets 2D coordinates (in place) when its bounds are set, as a
 * sketcher's molecule always has them. The scale is in pixels per coordinate unit.
 */
public class MolPainter {

    private static final double ATOM_SIZE = 0.45;
    private static final double MARGIN = 1.0;

    private final MolPainterCommon common;
    private boolean centralized;
    private Color background = Color.white;
    private double scale = 30;
    private Dimension screen = new Dimension(1, 1);
    private double minX, maxX, minY, maxY;

    public MolPainter(MolPainterCommon common) {
        this.common = common;
    }

    public MolPainterCommon getCommon() {
        return common;
    }

    public void setCentralized(boolean centralized) {
        this.centralized = centralized;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    /** Takes the bounds of the document's molecule (giving it 2D coordinates if it has none). */
    public void setBoundsFor(MDocument document) {
        MoleculeGraph graph = document.getMainMoleculeGraph();
        if (!(graph instanceof Molecule)) {
            return;
        }
        Molecule mol = (Molecule) graph;
        if (mol.getDim() == 0 && mol.getAtomCount() > 0) {
            Cleaner.clean(mol, 2, null);
        }
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = -Double.MAX_VALUE;
        for (MolAtom a : mol.getAtomArray()) {
            minX = Math.min(minX, a.getX());
            maxX = Math.max(maxX, a.getX());
            minY = Math.min(minY, a.getY());
            maxY = Math.max(maxY, a.getY());
        }
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    /** The scale at which the molecule fills the area. */
    public double maxScale(Dimension d) {
        double w = Math.max(maxX - minX, 1.5) + 2 * MARGIN;
        double h = Math.max(maxY - minY, 1.5) + 2 * MARGIN;
        return Math.min(d.width / w, d.height / h);
    }

    public void setScreen(Dimension screen) {
        this.screen = screen;
    }

    /** The radius of an atom in coordinate units. */
    public double getAtomSize() {
        return ATOM_SIZE;
    }

    public Transformations getTransformations() {
        return new Transformations();
    }

    public GraphicalPointCalculator getGraphicalPointCalculator() {
        return new GraphicalPointCalculator();
    }

    /** The view transformation; molecules are shown from the front at scale 1. */
    public static class Transformations {
        public ViewTransform getViewTransform() {
            return new ViewTransform();
        }

        /** Turns a point into view coordinates (unchanged: the view is not rotated). */
        public void transform(DPoint3 p) {
        }
    }

    public static class ViewTransform {
        public double getScale() {
            return 1;
        }
    }

    /** Maps molecule coordinates to screen points. */
    public class GraphicalPointCalculator {
        public Point calcGP(double x, double y, double z) {
            double cx = centralized ? (minX + maxX) / 2 : minX - MARGIN;
            double cy = centralized ? (minY + maxY) / 2 : maxY + MARGIN;
            double ox = centralized ? screen.width / 2.0 : 0;
            double oy = centralized ? screen.height / 2.0 : 0;
            return new Point((int) Math.round(ox + (x - cx) * scale), (int) Math.round(oy - (y - cy) * scale));
        }
    }

    public void paintDocument(Graphics2D g, MDocument document) {
        g.setColor(background);
        g.fillRect(0, 0, screen.width, screen.height);
        MoleculeGraph graph = document.getMainMoleculeGraph();
        if (!(graph instanceof Molecule)) {
            return;
        }
        Molecule mol = (Molecule) graph;
        GraphicalPointCalculator gp = getGraphicalPointCalculator();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double r = ATOM_SIZE * scale;
        MDocument.CheckerMark[] marks = document.getCheckerMarks();
        if (marks != null) {
            for (MDocument.CheckerMark mark : marks) {
                g.setColor(new Color(mark.getColor().getRed(), mark.getColor().getGreen(), mark.getColor().getBlue(), 110));
                for (MolAtom a : mark.getAtoms()) {
                    Point p = gp.calcGP(a.getX(), a.getY(), a.getZ());
                    g.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
                }
            }
        }
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, (int) Math.max(9, Math.min(24, scale * 0.45)));
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        g.setStroke(new BasicStroke((float) Math.max(1, scale / 25)));
        for (MolBond b : mol.getBondArray()) {
            Point p1 = gp.calcGP(b.getAtom1().getX(), b.getAtom1().getY(), 0);
            Point p2 = gp.calcGP(b.getAtom2().getX(), b.getAtom2().getY(), 0);
            double dx = p2.x - p1.x, dy = p2.y - p1.y, len = Math.max(1, Math.hypot(dx, dy));
            double sx = shrink(b.getAtom1()) * fm.getHeight() / 2 / len, ex = shrink(b.getAtom2()) * fm.getHeight() / 2 / len;
            double x1 = p1.x + dx * sx, y1 = p1.y + dy * sx, x2 = p2.x - dx * ex, y2 = p2.y - dy * ex;
            g.setColor(Color.black);
            g.draw(new Line2D.Double(x1, y1, x2, y2));
            int type = b.getType() & MolBond.TYPE_MASK;
            if (type == 2 || type == 3 || type == MolBond.AROMATIC) {
                double nx = -dy / len * scale * 0.15, ny = dx / len * scale * 0.15;
                g.draw(new Line2D.Double(x1 + nx, y1 + ny, x2 + nx, y2 + ny));
                if (type == 3) {
                    g.draw(new Line2D.Double(x1 - nx, y1 - ny, x2 - nx, y2 - ny));
                }
            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            Point p = gp.calcGP(a.getX(), a.getY(), a.getZ());
            String label = label(a);
            if (label != null) {
                int w = fm.stringWidth(label);
                g.setColor(background);
                g.fillRect(p.x - w / 2 - 1, p.y - fm.getAscent() / 2 - 1, w + 2, fm.getAscent() + 2);
                g.setColor(a.getAtno() == 8 ? Color.red : a.getAtno() == 7 ? Color.blue : Color.black);
                g.drawString(label, p.x - w / 2, p.y + fm.getAscent() / 2 - 1);
            }
            StringBuilder note = new StringBuilder();
            if (common.getAtomNumberingType() != 0) {
                note.append(i + 1);
            }
            if (common.isAtomPropertiesVisible()) {
                for (String key : a.getPropertyKeys()) {
                    note.append(note.length() > 0 ? " " : "").append(a.getProperty(key));
                }
            }
            if (note.length() > 0) {
                g.setColor(new Color(0, 0, 160));
                g.setFont(font.deriveFont(font.getSize2D() * 0.75f));
                g.drawString(note.toString(), p.x + (int) (r * 0.6), p.y + (int) (r * 1.4));
                g.setFont(font);
            }
        }
    }

    private static String label(MolAtom a) {
        if (a.getAtno() == 6 && a.getCharge() == 0 && a.getBondCount() > 0) {
            return null;
        }
        String s = a.getAtno() == 6 ? "C" : a.getSymbol();
        int h = a.getImplicitHcount();
        if (a.getAtno() != 6 && h > 0) {
            s += "H" + (h > 1 ? h : "");
        }
        if (a.getCharge() != 0) {
            s += (Math.abs(a.getCharge()) > 1 ? Math.abs(a.getCharge()) : "") + (a.getCharge() > 0 ? "+" : "-");
        }
        return s;
    }

    private static double shrink(MolAtom a) {
        return label(a) == null ? 0 : 1;
    }
}
