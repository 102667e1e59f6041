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
     * @param widths The width of each slot in characters; -1 makes a slot take the remaining space.
     */
    public TextStatusBar(final int[] widths) {
        super(new GridBagLayout());
        slots = new JLabel[widths.length];
        for (int i = 0; i < widths.length; i++) {
            slots[i] = new JLabel(" ");
            slots[i].setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                    BorderFactory.createEmptyBorder(1, 3, 1, 3)));
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = i;
            c.fill = GridBagConstraints.HORIZONTAL;
            if (widths[i] < 0) {
                c.weightx = 1;
            } else {
                c.ipadx = widths[i] * slots[i].getFontMetrics(slots[i].getFont()).charWidth('m');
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
        slots[index].setText(text == null || text.isEmpty() ? " " : text);
    }
}
