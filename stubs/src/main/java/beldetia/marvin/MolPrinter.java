/* Stand-in for the framework's MolPrinter: paints a molecule into a rectangle by CDK's depiction (3D structures are drawn as seen along the z axis), its atoms' properties beside them and its document's lines as dashes between their atoms. */
package beldetia.marvin;

import beldetia.struc.CdkMolecules;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.stream.Collectors;

import javax.vecmath.Point2d;

import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.color.CDK2DAtomColors;
import org.openscience.cdk.renderer.color.IAtomColorer;
import org.openscience.cdk.renderer.generators.standard.StandardGenerator;

/**
 * Paints one molecule. The scale is in pixels per coordinate unit (bond lengths are about 1.5
 * units); {@link #maxScale(Dimension)} gives the scale at which the molecule fills the area. With
 * no scale set, the molecule is drawn at CDK's default size (shrunk if it does not fit). Without
 * atom numbers, the values of an atom's properties are drawn beside it; the lines of the
 * molecule's document are drawn dashed, in their colour, between their points' first atoms.
 */
public class MolPrinter {

    private static final double MARGIN = 0.8;

    private Molecule mol;
    private IAtomContainer layout;
    private Color background = Color.white;
    private boolean transparent;
    private int atomNumberingType;
    private double scale;

    public void setMol(Molecule mol) {
        this.mol = mol;
        layout = null;
    }

    public void setBackgroundColor(Color c) {
        background = c;
    }

    public void setTransparent(boolean t) {
        transparent = t;
    }

    /**
     * @param type 0: no atom numbers; otherwise atoms are numbered from 1
     */
    public void setAtomNumberingType(int type) {
        atomNumberingType = type;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double maxScale(Dimension d) {
        IAtomContainer ac = layout();
        if (ac == null || ac.getAtomCount() == 0) {
            return 0;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (IAtom a : ac.atoms()) {
            minX = Math.min(minX, a.getPoint2d().x);
            maxX = Math.max(maxX, a.getPoint2d().x);
            minY = Math.min(minY, a.getPoint2d().y);
            maxY = Math.max(maxY, a.getPoint2d().y);
        }
        double w = Math.max(maxX - minX, 1.5) + 2 * MARGIN;
        double h = Math.max(maxY - minY, 1.5) + 2 * MARGIN;
        return Math.min(d.width / w, d.height / h);
    }

    public double maxScale(Rectangle r) {
        return maxScale(r.getSize());
    }

    /**
     * Paints the molecule centred in the rectangle.
     */
    public void paint(Graphics g, Rectangle r) {
        if (!transparent) {
            g.setColor(background);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        IAtomContainer ac = layout();
        if (ac == null || ac.getAtomCount() == 0 || r.width < 2 || r.height < 2) {
            return;
        }
        try {
            DepictionGenerator dg = new DepictionGenerator().withSize(r.width, r.height)
                    .withAtomColors(colorer()).withBackgroundColor(transparent ? new Color(0, 0, 0, 0) : background);
            if (scale > 0) {
                dg = dg.withFillToFit();
            }
            if (atomNumberingType != 0) {
                dg = dg.withAtomNumbers();
            }
            BufferedImage img = dg.depict(ac).toImg();
            g.drawImage(img, r.x + (r.width - img.getWidth()) / 2, r.y + (r.height - img.getHeight()) / 2, null);
        } catch (Exception e) {
            g.setColor(Color.red);
            g.drawString(String.valueOf(e.getMessage()), r.x + 2, r.y + 12);
        }
    }

    /** CDK's 2D atom colours; on a dark background the dark ones (carbon, bonds) are drawn light. */
    private IAtomColorer colorer() {
        IAtomColorer base = new CDK2DAtomColors();
        float[] hsb = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null);
        if (transparent || hsb[2] >= 0.5f) {
            return base;
        }
        return new IAtomColorer() {
            @Override
            public Color getAtomColor(IAtom atom) {
                return lighten(base.getAtomColor(atom));
            }

            @Override
            public Color getAtomColor(IAtom atom, Color defaultColor) {
                return lighten(base.getAtomColor(atom, defaultColor));
            }
        };
    }

    private static Color lighten(Color c) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return hsb[2] < 0.5f || hsb[1] < 0.2f ? Color.lightGray : c;
    }

    /** A CDK copy with 2D coordinates: the molecule's own, its 3D ones seen along z, or new ones. */
    private IAtomContainer layout() {
        if (layout != null || mol == null) {
            return layout;
        }
        IAtomContainer ac = CdkMolecules.toCdk(mol);
        int dim = mol.getDim();
        for (int i = 0; i < ac.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (dim == 3) {
                ac.getAtom(i).setPoint2d(new Point2d(a.getX(), a.getY()));
            }
            if (atomNumberingType == 0 && !a.getPropertyKeys().isEmpty()) {
                ac.getAtom(i).setProperty(StandardGenerator.ANNOTATION_LABEL,
                        a.getPropertyKeys().stream().map(k -> String.valueOf(a.getProperty(k))).collect(Collectors.joining(" ")));
            }
        }
        if (dim != 2 && dim != 3) {
            try {
                StructureDiagramGenerator sdg = new StructureDiagramGenerator();
                sdg.generateCoordinates(ac);
            } catch (Exception e) {
                return null;
            }
        }
        MDocument doc = mol.getDocument();
        for (int i = 0; doc != null && i < doc.getObjectCount(); i++) {
            if (doc.getObject(i) instanceof MPolyline) {
                MPolyline line = (MPolyline) doc.getObject(i);
                IBond b = ac.newBond(ac.getAtom(mol.indexOf(line.getPoint(0).getAtoms()[0])), ac.getAtom(mol.indexOf(line.getPoint(1).getAtoms()[0])));
                b.setDisplay(IBond.Display.Dash);
                b.setProperty(StandardGenerator.HIGHLIGHT_COLOR, line.getColor());
            }
        }
        layout = ac;
        return layout;
    }
}
