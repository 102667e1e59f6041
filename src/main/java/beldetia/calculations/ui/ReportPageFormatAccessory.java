/*
 * Offers a page-size list and a keep-view checkbox, and reports each change as a property change
 * on this panel. The page sizes come from a fixed table whose order also fixes the default choice.
 * Listeners read the new value from the event: a PageInfo for the page size and a Boolean for the
 * checkbox.
 */
package beldetia.calculations.ui;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>An accessory component for PDF report page format setup. Select a paper size from the list of predefined page sizes. Choose whether to keep the view settings by checking the provided checkbox.
 * Fires property change events on paper size and checkbox modifications.</p>
 */
public class ReportPageFormatAccessory extends JPanel {

    /**
     * Event carrying the selected PageInfo as the new value and null as the old value.
     */
    public static final String PROPERTY_KEY_PAGE_SIZE = "pageSize";
    public static final String PROPERTY_KEY_KEEP_VIEW = "keepView";

    private final JComboBox pageSizeBox;
    private final JCheckBox keepViewSettingsBox;

    /**
     * Order matters: initialize picks index 5 as the default, so inserting an entry before A4
     * changes the default.
     */
    private static final PageInfo[] PAGE_SIZES = {
            new PageInfo("11 X 17", PageSize._11X17),
            new PageInfo("A0", PageSize.A0),
            new PageInfo("A1", PageSize.A1),
            new PageInfo("A2", PageSize.A2),
            new PageInfo("A3", PageSize.A3),
            new PageInfo("A4", PageSize.A4),
            new PageInfo("A5", PageSize.A5),
            new PageInfo("B0", PageSize.B0),
            new PageInfo("B1", PageSize.B1),
            new PageInfo("B2", PageSize.B2),
            new PageInfo("B3", PageSize.B3),
            new PageInfo("B4", PageSize.B4),
            new PageInfo("B5", PageSize.B5),
            new PageInfo("B6", PageSize.B6),
            new PageInfo("Executive", PageSize.EXECUTIVE),
            new PageInfo("Half letter", PageSize.HALFLETTER),
            new PageInfo("Ledger", PageSize.LEDGER),
            new PageInfo("Legal", PageSize.LEGAL),
            new PageInfo("Letter", PageSize.LETTER),
            new PageInfo("Postcard", PageSize.POSTCARD),
            new PageInfo("Tabloid", PageSize.TABLOID),
    };

    public ReportPageFormatAccessory(final JFileChooser chooser) {
        final DefaultComboBoxModel model = new DefaultComboBoxModel<PageInfo>(PAGE_SIZES);
        pageSizeBox = new JComboBox<>(model);
        // The old value is always null, so the event is never suppressed as unchanged. An item
        // listener runs for both deselection and selection, so one change may reach listeners more
        // than once.
        pageSizeBox.addItemListener(e -> firePropertyChange(PROPERTY_KEY_PAGE_SIZE, null, pageSizeBox.getSelectedItem()));

        keepViewSettingsBox = new JCheckBox("Keep view settings");
        // The old value is the negation of the new one, so the two always differ and every toggle
        // is reported.
        keepViewSettingsBox.addItemListener(e -> firePropertyChange(PROPERTY_KEY_KEEP_VIEW, !keepViewSettingsBox.isSelected(), keepViewSettingsBox.isSelected()));
        initialize();
    }

    private void initialize() {
        // Runs after the listener is attached, so it fires a pageSize event, but before any
        // outside listener can register.
        pageSizeBox.setSelectedItem(PAGE_SIZES[5]); //A4 by default
        setLayout(new BorderLayout());

        final JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JLabel label = new JLabel("Page Size:");
        label.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        content.add(label, BorderLayout.NORTH);
        content.add(pageSizeBox, BorderLayout.CENTER);
        content.add(keepViewSettingsBox, BorderLayout.SOUTH);
        // In the NORTH slot the controls keep their preferred height instead of stretching to fill
        // the panel.
        add(content, BorderLayout.NORTH);
    }

    /**
     * <p>A string and a page size.</p>
     */
    public static class PageInfo {
        /**
         * Returned by toString, which the combo box uses as the item's display text.
         */
        private final String text;
        private final Rectangle size;

        public PageInfo(final String text, final Rectangle size) {
            this.text = text;
            this.size = size;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * The page rectangle for this entry, for whoever builds the report.
         */
        public Rectangle getSize() {
            return size;
        }
    }
}
