package beldetia.calculations.ui;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * <p>A status bar of text slots side by side.</p>
 */
public class TextStatusBar extends JPanel {

    private final JLabel[] slots;

    /**
     * Creates a status bar.
     * @param widths -1 makes a slot take the remaining space; a slot of any other value is as wide
     *               as its text.
     */
    public TextStatusBar(final int[] widths) {
        super(new GridBagLayout());
        slots = new JLabel[widths.length];
        for (int i = 0; i < widths.length; i++) {
            // A single space keeps the label at text height, so empty slots do not collapse.
            slots[i] = new JLabel(" ");
            slots[i].setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                    BorderFactory.createEmptyBorder(1, 3, 1, 3)));
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = i;
            c.fill = GridBagConstraints.HORIZONTAL;
            if (widths[i] < 0) {
                // Any negative width, not only -1, gets weight, and several such slots split the
                // extra space equally.
                c.weightx = 1;
            }
            add(slots[i], c);
        }
    }

    /**
     * Sets the text of a slot.
     * @param index The slot index.
     * @param text The text; null or empty leaves the slot blank.
     */
    public void setComponentAt(final int index, final String text) {
        // Uses the same space placeholder as the constructor. An index outside the slots throws.
        slots[index].setText(text == null || text.isEmpty() ? " " : text);
    }
}
