/*
 * Builds a settings panel with five color rows (highlight, selection, predicted spectrum,
 * reference spectrum, integral) above one shared JColorChooser. Each row shows a small swatch, a
 * caption and a Select button. The swatch starts at the color read from the NMRPredictionSettings
 * getter. Pressing the button copies the chooser's current color into both the swatch and the
 * matching settings setter. Each row is built once by a lazy getter that caches it in a field, and
 * the constructor calls these getters in display order.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.ui.nmr.NMRPredictionSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NMRChartColorPicker extends JPanel {

    /**
     * One chooser serves all five rows, so a row takes whatever color is current in the chooser at
     * the moment its Select button is pressed. Picking a color changes nothing until some row's
     * button is pressed.
     */
    private final JColorChooser chooser;
    private JPanel highlightColorPanel;
    private JPanel selectionColorPanel;
    private JPanel spectrumColorPanel;
    private JPanel referenceColorPanel;
    private JPanel integralColorPanel;
    private final static String BUTTON_TEXT = "Select";

    /**
     * Read once per row for the swatch's starting color and written on each Select press; swatches
     * are refreshed only by their own button, not by later changes to these settings.
     */
    private final NMRPredictionSettings settings;

    public NMRChartColorPicker(final NMRPredictionSettings settings) {
        super(new BorderLayout());
        this.settings = settings;
        chooser = new JColorChooser();
        // Five grid rows of equal height, one per row getter below; the order of the add calls
        // fixes the top-to-bottom order on screen.
        final JPanel selectedColorPanel = new JPanel(new GridLayout(5, 1));
        selectedColorPanel.add(getHighlightColorPanel());
        selectedColorPanel.add(getSelectionColorPanel());
        selectedColorPanel.add(getSpectrumColorPanel());
        selectedColorPanel.add(getReferenceColorPanel());
        selectedColorPanel.add(getIntegralColorPanel());
        // The rows sit in NORTH at their preferred height, while the chooser in CENTER takes the
        // remaining space.
        add(selectedColorPanel, BorderLayout.NORTH);
        add(chooser, BorderLayout.CENTER);
        revalidate();
    }

    /**
     * Builds the row on the first call and returns the cached panel afterwards, so repeated calls
     * never duplicate listeners or swatches. The other four row getters follow the same pattern
     * with their own field, caption and settings accessors.
     */
    private Component getIntegralColorPanel() {
        if (integralColorPanel == null) {
            integralColorPanel = new JPanel();
            // Horizontal layout: a 5-pixel strut, the swatch, another strut, the caption, then
            // glue that pushes the Select button to the right edge as the panel widens.
            integralColorPanel.setLayout(new BoxLayout(integralColorPanel, BoxLayout.X_AXIS));
            final ColorRectangle colorLabel = new ColorRectangle();
            colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
            integralColorPanel.add(Box.createHorizontalStrut(5));
            integralColorPanel.add(colorLabel);
            integralColorPanel.add(Box.createHorizontalStrut(5));
            integralColorPanel.add(new JLabel("Integral function color"));
            integralColorPanel.add(Box.createHorizontalGlue());
            final JButton colorPickerButton = new JButton(BUTTON_TEXT);
            // The swatch shows the stored color before any press, so an untouched row reflects the
            // current setting.
            colorLabel.setBackground(settings.getIntegralColor());
            colorPickerButton.addActionListener(e -> {
                // The same selected color is written to the swatch and to the settings, keeping
                // the two in step; when the model reports null, both are left unchanged.
                if (chooser.getSelectionModel().getSelectedColor() != null) {
                    colorLabel.setBackground(chooser.getSelectionModel().getSelectedColor());
                    settings.setIntegralColor(chooser.getSelectionModel().getSelectedColor());
                }
            });
            integralColorPanel.add(colorPickerButton);
        }
        return integralColorPanel;
    }

    private JPanel getHighlightColorPanel() {
        if (highlightColorPanel == null) {
            highlightColorPanel = new JPanel();
            highlightColorPanel.setLayout(new BoxLayout(highlightColorPanel, BoxLayout.X_AXIS));
            final ColorRectangle colorLabel = new ColorRectangle();
            colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
            highlightColorPanel.add(Box.createHorizontalStrut(5));
            highlightColorPanel.add(colorLabel);
            highlightColorPanel.add(Box.createHorizontalStrut(5));
            highlightColorPanel.add(new JLabel("Highlight color"));
            highlightColorPanel.add(Box.createHorizontalGlue());
            final JButton colorPickerButton = new JButton(BUTTON_TEXT);
            colorLabel.setBackground(settings.getHighlightColor());
            colorPickerButton.addActionListener(e -> {
                if (chooser.getSelectionModel().getSelectedColor() != null) {
                    colorLabel.setBackground(chooser.getSelectionModel().getSelectedColor());
                    settings.setHighlightColor(chooser.getSelectionModel().getSelectedColor());
                }
            });
            highlightColorPanel.add(colorPickerButton);
        }
        return highlightColorPanel;
    }

    private JPanel getSelectionColorPanel() {
        if (selectionColorPanel == null) {
            selectionColorPanel = new JPanel();
            selectionColorPanel.setLayout(new BoxLayout(selectionColorPanel, BoxLayout.X_AXIS));
            final ColorRectangle colorLabel = new ColorRectangle();
            colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
            selectionColorPanel.add(Box.createHorizontalStrut(5));
            selectionColorPanel.add(colorLabel);
            selectionColorPanel.add(Box.createHorizontalStrut(5));
            selectionColorPanel.add(new JLabel("Selection color"));
            selectionColorPanel.add(Box.createHorizontalGlue());
            final JButton colorPickerButton = new JButton(BUTTON_TEXT);
            colorLabel.setBackground(settings.getSelectionColor());
            colorPickerButton.addActionListener(e -> {
                if (chooser.getSelectionModel().getSelectedColor() != null) {
                    colorLabel.setBackground(chooser.getSelectionModel().getSelectedColor());
                    settings.setSelectionColor(chooser.getSelectionModel().getSelectedColor());
                }
            });
            selectionColorPanel.add(colorPickerButton);
        }
        return selectionColorPanel;
    }

    private JPanel getReferenceColorPanel() {
        if (referenceColorPanel == null) {
            referenceColorPanel = new JPanel();
            referenceColorPanel.setLayout(new BoxLayout(referenceColorPanel, BoxLayout.X_AXIS));
            final ColorRectangle colorLabel = new ColorRectangle();
            colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
            referenceColorPanel.add(Box.createHorizontalStrut(5));
            referenceColorPanel.add(colorLabel);
            referenceColorPanel.add(Box.createHorizontalStrut(5));
            referenceColorPanel.add(new JLabel("Reference spectrum color"));
            referenceColorPanel.add(Box.createHorizontalGlue());
            final JButton colorPickerButton = new JButton(BUTTON_TEXT);
            colorLabel.setBackground(settings.getReferenceColor());
            // Marks the swatch as opaque so its background color fills its area.
            colorLabel.setOpaque(true);
            colorPickerButton.addActionListener(e -> {
                if (chooser.getSelectionModel().getSelectedColor() != null) {
                    colorLabel.setBackground(chooser.getSelectionModel().getSelectedColor());
                    settings.setReferenceColor(chooser.getSelectionModel().getSelectedColor());
                }
            });
            referenceColorPanel.add(colorPickerButton);
        }
        return referenceColorPanel;
    }

    private JPanel getSpectrumColorPanel() {
        if (spectrumColorPanel == null) {
            spectrumColorPanel = new JPanel();
            spectrumColorPanel.setLayout(new BoxLayout(spectrumColorPanel, BoxLayout.X_AXIS));
            final ColorRectangle colorLabel = new ColorRectangle();
            colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
            spectrumColorPanel.add(Box.createHorizontalStrut(5));
            spectrumColorPanel.add(colorLabel);
            spectrumColorPanel.add(Box.createHorizontalStrut(5));
            spectrumColorPanel.add(new JLabel("Predicted spectrum color"));
            spectrumColorPanel.add(Box.createHorizontalGlue());
            final JButton colorPickerButton = new JButton(BUTTON_TEXT);
            colorLabel.setBackground(settings.getSpectrumColor());
            colorLabel.setOpaque(true);
            colorPickerButton.addActionListener(e -> {
                if (chooser.getSelectionModel().getSelectedColor() != null) {
                    colorLabel.setBackground(chooser.getSelectionModel().getSelectedColor());
                    settings.setSpectrumColor(chooser.getSelectionModel().getSelectedColor());
                }
            });
            spectrumColorPanel.add(colorPickerButton);
        }
        return spectrumColorPanel;
    }

    /**
     * Fixed-size swatch whose background color is the displayed value; it has no content of its
     * own.
     */
    private static class ColorRectangle extends JPanel {

        /**
         * Height in pixels; the width is twice this.
         */
        private static final int SIZE = 12;

        ColorRectangle() {
            // With SIZE 12 this gives a 24 by 12 pixel swatch. Preferred, maximum and minimum
            // sizes are all pinned to it so the row's BoxLayout neither stretches nor shrinks the
            // swatch.
            setSize(SIZE * 2, SIZE);
            setPreferredSize(getSize());
            setMaximumSize(getSize());
            setMinimumSize(getSize());
            // Opaque, so the background color is painted over the whole swatch and the chosen
            // color shows.
            setOpaque(true);
        }
    }
}
