/*
 * A help window that shows fixed HTML text in a read-only editor pane inside a scroll pane.
 * Closing the window only hides it, so one instance can be shown again and again.
 */
package beldetia.calculations.ui.nmr.result;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A small window listing the mouse and keyboard controls of the NMR result view.
 */
public class QuickHelp extends JFrame {

    /**
     * Only text: it describes the controls but binds none of them, so it must be kept in step with
     * the view's real key and mouse handling.
     */
    private static final String TEXT = "<html><body style='font-family:sans-serif'>"
            + "<h3>Spectrum</h3><ul>"
            + "<li>Mouse wheel: horizontal zoom</li>"
            + "<li>Ctrl + mouse wheel: vertical scale</li>"
            + "<li>Drag: move the spectrum</li>"
            + "<li>Drag on the preview: show that part of the spectrum</li>"
            + "<li>Click on a peak: select its multiplet</li>"
            + "<li>Right click: copy to clipboard</li></ul>"
            + "<h3>Multiplets</h3><ul>"
            + "<li>Shift + Left / Right: previous / next multiplet</li>"
            + "<li>Shift + Home / End: last / first multiplet</li>"
            + "<li>Click on an atom or a table row: select its multiplet</li></ul>"
            + "</body></html>";

    public QuickHelp() {
        super("NMR Prediction Quick Help");
        JEditorPane text = new JEditorPane("text/html", TEXT);
        text.setEditable(false);
        add(new JScrollPane(text));
        setSize(380, 400);
        // HIDE_ON_CLOSE keeps the frame and its contents alive after the user closes it.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }
}
