/*
 * Shows a modal error dialog that explains a license problem for a named product and points the
 * user to a demo page. The dialog offers two buttons and reports the choice as an Option. The HTML
 * message combines the license handler's problem message with the product name. Clicked links in
 * it are opened through NetUtil.
 */
package com.beldetia.calculations.gui;

import beldetia.license.LicenseExceptionHandler;
import beldetia.util.NetUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

public class DemoPageDialog {

    private final String productName;
    private final Component parentComponent;

    public DemoPageDialog(String productName, Component parentComponent) {
        this.productName = productName;
        this.parentComponent = parentComponent;
    }

    /**
     * toString supplies the button labels that JOptionPane shows. CLOSED is never a button; it is
     * returned only when the dialog is dismissed.
     */
    public enum Option {
        GO_TO_DEMO("Go to demo site"),
        CANCEL("Cancel"),
        CLOSED("Closed");

        private final String buttonName;

        Option(String buttonName) {
            this.buttonName = buttonName;
        }

        @Override
        public String toString() {
            return buttonName;
        }
    }

    public Option show() {
        JPanel ep = getInformationPanel(productName);

        Option[] options = {
            Option.GO_TO_DEMO,
            Option.CANCEL
        };

        // Given an options array, showOptionDialog returns the index of the chosen entry or
        // CLOSED_OPTION. GO_TO_DEMO is passed as the initial value, so it is the default button.
        int optionIndex = JOptionPane.showOptionDialog(
            parentComponent,
            ep,
            "Error",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null,
            options,
            Option.GO_TO_DEMO
        );
        // For example, clicking Cancel returns index 1, which maps to CANCEL, and closing the
        // window returns CLOSED_OPTION, which maps to CLOSED.
        return optionIndex == JOptionPane.CLOSED_OPTION ? Option.CLOSED : options[optionIndex];
    }

    private JPanel getInformationPanel(String product) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setOpaque(false);
        editorPane.setEditable(false);
        editorPane.setText(
            "<html>" + LicenseExceptionHandler.getInstance().getProblemMessage() + " for <b>" + product + "</b>." +
                "<br>To disable this dialog <a href=\"https://www.vendor.example/contact-us\">contact us</a> to obtain the " +
                "corresponding license." +
                "<br><br>If you would like to try this calculator please visit our demo page." +
                "<br><b>Please do not upload confidential structures to our public server!</b></html>"
        );
        addHyperlinkListener(editorPane);
        // Fixes the preferred size of the message area so the HTML text wraps to 500 by 120
        // pixels.
        editorPane.setPreferredSize(new Dimension(500, 120));
        panel.add(editorPane, BorderLayout.CENTER);
        return panel;
    }

    private void addHyperlinkListener(JEditorPane editorPane) {
        editorPane.addHyperlinkListener(e -> {
            // Only clicks (ACTIVATED) open the link; hover events (ENTERED, EXITED) are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                NetUtil.openURL(e.getURL());
            }
        });
    }


}
