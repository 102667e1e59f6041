package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.ui.ButtonBar;
import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JToggleButton;

/**
 * A button bar customized to display tautomers. In addition to a label the buttons also have a tooltip
 * which shows the structure of the tautomer and its weight.
 */
public class TautomerButtonBar extends ButtonBar<TautomerInfo> {

    /**
     * Sum of the multipliers of the shown tautomers; each tooltip weight is a share of this sum.
     */
    private double distribution = 0;

    private final DecimalFormat formatter = new DecimalFormat("#,##0.00");

    /**
     * Sets the tautomers. Only the needed tautomers are shown.
     * @param contentList list of tautomers to be set as contents of the {@link ButtonBar}.
     */
    @Override
    public void setContents(List<TautomerInfo> contentList) {
        // A null or empty list keeps the current contents, so the bar never goes blank from an
        // empty update.
        if (contentList == null || contentList.isEmpty()) {
            //use the existing contents instead of the provided not good content list
            super.setContents(contents);
            return;
        }
        // Only tautomers marked as needed become buttons, so button i matches contents.get(i)
        // below.
        List<TautomerInfo> contents = new ArrayList<>();
        for (TautomerInfo content : contentList) {
            if (content.isNeeded()) {
                contents.add(content);
            }
        }
        // Reset before summing so weights from an earlier call do not carry over.
        distribution = 0;
        for (TautomerInfo content : contents) {
            distribution += content.getMultiplier();
        }
        super.setContents(contents);
        // Tooltips are set after super.setContents, which is what fills contentButtons in the same
        // order as contents.
        for (int i = 0; i < contentButtons.size(); i++) {
            contentButtons.get(i).setToolTipText(createTooltip(contents.get(i)));
        }
    }

    /**
     * Generates the tooltip for a {@link TautomerInfo}. Tooltip contains the drawing
     * of the molecule and the weight.
     * @param tautomerInfo the tautomer to describe
     * @return String representation of the tooltip's HTML content
     */
    private String createTooltip(TautomerInfo tautomerInfo) {
        StringBuilder result = new StringBuilder("<html><body bgcolor=\"#FFFFFF\" text=\"#000000\">" +
                "<b>Name: </b>");
        result.append(tautomerInfo.getName());
        result.append("<br><b>Molecule: </b>");
        try {
            // The tooltip HTML can only point at an image by URL, so the drawing is written to a
            // temporary PNG file.
            File tempFile = File.createTempFile("nmr", "tooltipImage");
            ImageIO.write(getImage(400, 400, tautomerInfo.getTautomer()), "png", tempFile);
            // On an IOException the image part is left out and the tooltip still shows name and
            // weight.
            result.append(getImageTag(tempFile));
        } catch (IOException ignored) {
        }
        // Weight as a percentage of the total, e.g. multipliers 3 and 1 give 75.00% and 25.00%. A
        // zero total yields NaN or Infinity here.
        double distributionPercent = 100 * tautomerInfo.getMultiplier() / distribution;
        result.append("<br><b>Weight: </b>");
        result.append(formatter.format(distributionPercent));
        result.append("%</body></html>");
        return result.toString();
    }

    private String getImageTag(File file) {
        if (file == null) {
            return "";
        } else {
            // The absolute path is URL-encoded so spaces and other special characters survive
            // inside the src attribute.
            String imagePath = URLEncoder.encode(file.getAbsolutePath(), StandardCharsets.UTF_8);
            return "<img alt=\"image\" src=\"file:/" + imagePath + "\">";
        }
    }

    private BufferedImage getImage(int width, int height, Molecule molecule) {
        BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        MolPrinter printer = new MolPrinter();
        printer.setBackgroundColor(Color.white);
        printer.setAtomNumberingType(1);
        Dimension size = new Dimension(target.getWidth(), target.getHeight());
        printer.setMol(molecule);
        // Scale the molecule to the largest size that fits the 400 by 400 image.
        printer.setScale(printer.maxScale(size));
        printer.setTransparent(true);
        printer.paint(target.getGraphics(), new Rectangle(size));
        return target;
    }

    /**
     * Enables or disables the buttons.
     * @param enabled value to set enabled state of the component
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // contentButtons may still be null if this is called before any contents are set.
        if (contentButtons != null) {
            for (JToggleButton button : contentButtons) {
                button.setBackground(enabled ? Color.white : Color.LIGHT_GRAY);
            }
        }
    }

}
