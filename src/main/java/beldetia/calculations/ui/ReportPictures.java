package beldetia.calculations.ui;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * <p>Pictures of the PDF reports: molecules drawn afresh, and pictures placed in the page.</p>
 */
public final class ReportPictures {

    private ReportPictures() {
    }

    /**
     * <p>Returns the picture for the page, centred and scaled to fit the width.</p>
     *
     * @param picture The picture.
     * @param width The width to fit.
     * @return The PDF image.
     * @throws IOException If the picture cannot be converted.
     * @throws DocumentException If the picture cannot be converted.
     */
    public static Image image(BufferedImage picture, float width) throws IOException, DocumentException {
        Image image = Image.getInstance(picture, null);
        // The box keeps the picture's aspect ratio: a 400 by 200 picture fitted to a width of 300
        // gets a 300 by 150 box.
        image.scaleToFit(width, width * picture.getHeight() / picture.getWidth());
        image.setAlignment(Element.ALIGN_CENTER);
        return image;
    }

    /**
     * <p>Draws the molecule on white, as large as it fits.</p>
     *
     * @param molecule The molecule.
     * @param width The width of the picture.
     * @param height The height of the picture.
     * @param atomNumbering The atom numbering type of the printer (0: none).
     * @return The picture.
     */
    public static BufferedImage drawMolecule(Molecule molecule, int width, int height, int atomNumbering) {
        // The new image starts black and has no alpha channel, so the white comes from the
        // printer's background colour.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        MolPrinter printer = new MolPrinter();
        printer.setBackgroundColor(Color.WHITE);
        printer.setAtomNumberingType(atomNumbering);
        printer.setMol(molecule);
        Rectangle r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        // Asked after setMol, since the largest scale that fits depends on the molecule's extent.
        printer.setScale(printer.maxScale(r));
        printer.paint(g, r);
        g.dispose();
        return image;
    }

    /**
     * <p>Prints the component (not painted: it may be in no window) into a new picture.</p>
     *
     * @param component The component, laid out at the size of the picture.
     * @param width The width of the picture.
     * @param height The height of the picture.
     * @return The picture.
     */
    public static BufferedImage print(Component component, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // printAll draws the component and its children into the graphics without the component
        // being shown. Parts of the picture outside its bounds stay black.
        component.printAll(g);
        g.dispose();
        return image;
    }
}
