/*
 * Shows a list of elements as a horizontal row of mutually exclusive toggle buttons and tracks the
 * selection by index. setContents rebuilds the row and quietly selects the first element. select,
 * selectNext and selectPrevious move the selection, keep the pressed button in step and fire a
 * property change with the old and new index.
 */
package beldetia.calculations.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class ButtonBar<E> extends JPanel {
    public static final String PROPERTY_KEY_SELECTED_INDEX = "selectionChanges";
    protected List<E> contents;
    /**
     * Runs parallel to contents: the button at index i stands for element i, which select(int)
     * relies on.
     */
    protected List<JToggleButton> contentButtons;
    /**
     * -1 means nothing is selected, which happens when contents are null or empty; getSelected
     * then returns null.
     */
    protected int selected = -1;
    private final JPanel contentPanel = new JPanel();
    private Color buttonColor;

    public ButtonBar() {
        super(new BorderLayout());
        final BoxLayout layout = new BoxLayout(contentPanel, BoxLayout.LINE_AXIS);
        contentPanel.setLayout(layout);
        final JScrollPane pane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.add(contentPanel);
        add(contentPanel, BorderLayout.CENTER);
    }

    public void setContents(final List<E> contents) {
        this.contents = contents;
        contentPanel.removeAll();
        this.contentButtons = new ArrayList<>();
        ButtonGroup group = new ButtonGroup();
        // Glue on both sides of the buttons centres them; an empty list gets only this one glue.
        contentPanel.add(Box.createHorizontalGlue());

        if (contents == null || contents.isEmpty()) {
            selected = -1;
        } else {
            //add buttons
            for (final E content: contents) {
                final JToggleButton contentButton = new JToggleButton(content.toString());
                // The listener resolves the element through indexOf, so equal elements share the
                // first one's index.
                contentButton.addActionListener(e -> select(content));

                if (buttonColor != null) {
                    contentButton.setBackground(buttonColor);
                }

                contentPanel.add(contentButton);
                contentButtons.add(contentButton);
                group.add(contentButton);
            }

            contentPanel.add(Box.createHorizontalGlue());
            // Set directly rather than through select, so loading contents fires no selection
            // event.
            selected = 0;
            contentButtons.get(0).setSelected(true);
        }
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    public E getSelected() {
        return selected >= 0 ? contents.get(selected) : null;
    }

    public void select(E target) {
        if (target != null)
            select(contents.indexOf(target));
    }

    public void select(int index) {
        // Out-of-range indexes, including the -1 from indexOf for an unknown element, are ignored.
        // Equal old and new indexes raise no event.
        if (index >= 0 && contents != null && !contents.isEmpty() && contents.size() > index) {
            contentButtons.get(index).setSelected(true);
            final int oldValue = this.selected;
            this.selected = index;
            firePropertyChange(PROPERTY_KEY_SELECTED_INDEX, oldValue, selected);
        }
    }

    public void selectNext() {
        if (contents != null && !contents.isEmpty()) {
            if (selected >= 0) {
                // Wraps around: with 3 elements, index 2 moves to 0.
                if (selected < contents.size() - 1)
                    select(selected + 1);
                else
                    select(0);
            } else {
                select(contents.size() - 1);
            }
        }
    }

    public void selectPrevious() {
        if (contents != null && !contents.isEmpty()) {
            if (selected >= 0) {
                // Wraps backwards: with 3 elements, index 0 moves to 2.
                if (selected != 0)
                    select(selected - 1);
                else
                    select(contents.size() - 1);
            } else {
                select(0);
            }
        }
    }

    /**
     * The colour reaches the buttons only when setContents next builds them; the panel background
     * changes at once.
     */
    public void setButtonColor(final Color background) {
        this.buttonColor = background;
        contentPanel.setBackground(background);
    }
}
