package beldetia.calculations.ui;

import javax.swing.JPanel;

/**
 * <p>A component whose content can be valid or not. It fires a "valid" property change when its
 * validity may have changed.</p>
 */
public abstract class ValidatedComponent extends JPanel {

    /**
     * @return Whether the current content is acceptable.
     */
    public abstract boolean isValidContent();
}
