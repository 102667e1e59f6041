package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Component to contain all information of a tautomer.
 * The component contains the 2D drawing of the tautomer, a checkbox and the distribution multiplier.
 * Whether this component can be interacted is based on the value in {@link TautomerInfoDisplay#setSelectable(boolean)}
 * (it has to be set by a higher level container).
 */
public class TautomerInfoDisplay extends JComponent {
    private final TautomerInfo value;
    private SelectableMoleculeView moleculeView;
    private JPanel infoPanel;
    private JFormattedTextField distributionField;
    private boolean valid = true;
    public static final String PROPERTY_KEY_SELECTED = "selectionChanged";
    private static final Color VALID_COLOR = Color.white;
    private static final Color INVALID_COLOR = new Color(255, 190, 190);
    protected static final String PROPERTY_KEY_VALIDITY = "validity";

    /**
     * Creates a new {@link TautomerInfoDisplay} component that adds a {@link SelectableMoleculeView}
     * and a {@link JFormattedTextField}.
     * @param value the {@link TautomerInfo} to display
     */
    public TautomerInfoDisplay(TautomerInfo value) {
        setLayout(new BorderLayout());
        this.value = value;
        // The background matches the molecule view's valid color and is set even when value is
        // null.
        setBackground(VALID_COLOR);
        if (value != null) {
            add(getMoleculeView(), BorderLayout.CENTER);
            add(getInfoPanel(), BorderLayout.SOUTH);
        }
    }

    private SelectableMoleculeView getMoleculeView() {
        if (moleculeView == null) {
            moleculeView = new SelectableMoleculeView(value);
            moleculeView.setBackground(VALID_COLOR);
            moleculeView.addPropertyChangeListener(evt -> {
                if (evt.getPropertyName().equals(SelectableMoleculeView.PROPERTY_KEY_SELECTION)) {
                    // The selection change is passed on to listeners, then validity is checked
                    // again, since validity depends on the selection.
                    firePropertyChange(PROPERTY_KEY_SELECTED, evt.getOldValue(), evt.getNewValue());
                    //if a tautomer is selected and distribution is lower than 0.001, the selection is not valid
                    validateContent();
                }
            });
        }
        return moleculeView;
    }

    private JPanel getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = new JPanel();
            infoPanel.setLayout(new BorderLayout());
            infoPanel.setBackground(getBackground());
            JLabel label = new JLabel("Distribution:");
            label.setBackground(getBackground());
            infoPanel.add(label, BorderLayout.CENTER);
            distributionField = new JFormattedTextField(TautomerInfo.FORMATTER);
            // Narrow fixed width of 40 pixels, keeping the field's own height.
            distributionField.setPreferredSize(new Dimension(40, distributionField.getPreferredSize().height));
            // The multiplier is shown in full, e.g. 0.35 appears as "0.35".
            distributionField.setText(String.valueOf(value.getMultiplier()));
            distributionField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent event) {
                    validateContent();
                }
            });
            infoPanel.add(distributionField, BorderLayout.EAST);
            distributionField.setBackground(getBackground());
        }
        return infoPanel;
    }

    private boolean validateContent() {
        boolean old = valid;
        try {
            // The raw text is parsed instead of the formatter's value, so grouped input like
            // "1,000" throws and marks the entry invalid.
            double content = Double.parseDouble(distributionField.getText());
            // A parsed value is stored in the model at once, before validity is decided.
            value.setMultiplier(content);
            // Valid unless selected with a value below 0.001; negative values count as below.
            valid = !moleculeView.isSelected() || !(content < 0.001);
        } catch (NumberFormatException exception) {
            valid = false;
        }
        if (!valid) {
            moleculeView.setBackground(INVALID_COLOR);
            distributionField.setBackground(INVALID_COLOR);
        } else {
            moleculeView.setBackground(VALID_COLOR);
            distributionField.setBackground(VALID_COLOR);
        }
        // Fires only when validity changes, since PropertyChangeSupport ignores equal old and new
        // values.
        firePropertyChange(PROPERTY_KEY_VALIDITY, old, valid);
        return valid;
    }

    /**
     * Gets the {@link TautomerInfo}.
     * @return the {@link TautomerInfo} of the display
     */
    public TautomerInfo getValue() {
        return value;
    }

    /**
     * Sets the selectable property.
     * The visible indicator of the set value is the enabled state of the checkbox and the value multiplier field.
     * @param selectable <code>true</code> if can be selected
     * <code>false</code> otherwise
     */
    public void setSelectable(boolean selectable) {
        getMoleculeView().setSelectable(selectable);
        // distributionField exists only if the info panel was built, which needs a non-null value.
        distributionField.setEnabled(selectable);
    }

    //to show selection
    private static final class SelectableMoleculeView extends JComponent {
        private static final String PROPERTY_KEY_SELECTION = "selectionChange";
        private MoleculeViewComponent view;
        private JCheckBox selectionBox;
        private JPanel header;
        private JLabel headerLabel;
        private final TautomerInfo info;

        private static final Color DISABLED_COLOR = new Color(245, 245, 245);

        SelectableMoleculeView(TautomerInfo info) {
            setLayout(new BorderLayout());
            this.info = info;
            add(getHeader(), BorderLayout.NORTH); //checkbox and label

            add(getView(), BorderLayout.CENTER); //tautomer drawing
        }

        private JCheckBox getSelectionBox() {
            if (selectionBox == null) {
                selectionBox = new JCheckBox();
                selectionBox.setSelected(info.isNeeded());
                // The old value is taken as the opposite of the new one, since the item event
                // means the state flipped.
                selectionBox.addItemListener(evt -> {
                    info.setNeeded(selectionBox.isSelected());
                    firePropertyChange(PROPERTY_KEY_SELECTION,
                                       !selectionBox.isSelected(),
                                       selectionBox.isSelected());
                });
            }
            return selectionBox;
        }

        private JPanel getHeader() {
            if (header == null) {
                header = new JPanel(new BorderLayout());
                header.setBackground(getView().getBackground());
                header.add(getSelectionBox(), BorderLayout.EAST);
                getSelectionBox().setBackground(header.getBackground());
                headerLabel = new JLabel(info.getName());
                headerLabel.setBackground(header.getBackground());
                header.add(headerLabel, BorderLayout.CENTER);
            }
            return header;
        }

        private MoleculeViewComponent getView() {
            if (view == null) {
                view = new MoleculeViewComponent();
                view.setZoomEnabled(true);
                view.setTranslateEnabled(true);
                view.setRelativeScaleFactor(0.95);
                view.setPreferredSize(new Dimension(200, 180));
                // Structures that are not 2D are cleaned to 2D coordinates in place before
                // drawing, which changes the shared molecule.
                if (info.getTautomer().getDim() != 2) {
                    Cleaner.clean(info.getTautomer(), 2, null);
                }
                view.setMolecule(info.getTautomer());
            }
            return view;
        }

        public void setSelectable(boolean selectable) {
            getSelectionBox().setEnabled(selectable);
            getView().setEnabled(selectable);
            // When not selectable, the drawing is grayed out by a fixed light background.
            getView().setBackground(selectable ? getBackground() : DISABLED_COLOR);
        }

        public boolean isSelected() {
            return getSelectionBox().isSelected();
        }

        @Override
        public void setBackground(Color color) {
            super.setBackground(color);
            // The background is passed to the drawing so valid and invalid colors show over the
            // molecule.
            getView().setBackground(color);
        }
    }
}
