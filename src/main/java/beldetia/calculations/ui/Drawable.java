package beldetia.calculations.ui;

import java.awt.image.BufferedImage;

/**
 * <p>Something that can give a picture of itself, e.g. for a report.</p>
 */
@FunctionalInterface
public interface Drawable {

    /**
     * <p>Returns the current picture.</p>
     *
     * @return The image.
     */
    BufferedImage getImage();
}
