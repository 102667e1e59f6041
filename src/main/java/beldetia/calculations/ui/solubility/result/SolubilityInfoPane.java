/*
 * Shows a solubility result as read-only HTML in a scrolling pane; setSolubility rebuilds the
 * whole text from the given result on each call, taking the unit from the settings given at
 * construction.
 */
package beldetia.calculations.ui.solubility.result;

import beldetia.calculations.ui.solubility.SolubilityPredictionSettings;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Read-only text of a solubility result: intrinsic solubility with its unit and category.
 */
public class SolubilityInfoPane extends JScrollPane {

    private final SolubilityPredictionSettings settings;
    private final JEditorPane text = new JEditorPane("text/html", "");

    public SolubilityInfoPane(SolubilityPredictionSettings settings) {
        this.settings = settings;
        text.setEditable(false);
        setViewportView(text);
    }

    public void setSolubility(SolubilityResult result) {
        StringBuilder builder = new StringBuilder("<html><body style='font-family:sans-serif'>");
        builder.append("<b>Intrinsic solubility:</b> ");
        builder.append(SolubilityResultView.formatter.format(result.getIntrinsicSolubility()));
        builder.append(' ').append(settings.getUnit());
        // A result without a category shows only the intrinsic solubility line.
        if (result.getCategory() != null) {
            builder.append("<br/><b>Category:</b> ").append(result.getCategory().shortName());
            builder.append("<br/>").append(result.getCategory().description());
        }
        builder.append("</body></html>");
        text.setText(builder.toString());
        // Moves the caret to the start so the viewport shows the top of the replaced text.
        text.setCaretPosition(0);
    }
}
