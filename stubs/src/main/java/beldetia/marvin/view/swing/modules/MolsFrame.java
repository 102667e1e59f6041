/* Stand-in for the framework's MolsFrame: a window over the host panel that fills a ViewPanel's cells from a document source; its Select button puts the chosen structure into the host's sketcher. */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class MolsFrame extends JFrame {

    private MolPanel parent;
    private int cellSize;
    private String selectButton;
    private int sourceCell;
    private ViewPanel viewPanel;
    private MDocSource docSource;

    public MolsFrame() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public void setParent(MolPanel parent) {
        this.parent = parent;
    }

    /** Sets the cell size; the view panel's cells are already made that size. */
    public void setSize(int cellSize) {
        this.cellSize = cellSize;
    }

    /** Shows a button with this text that puts the clicked cell's structure into the host's sketcher. */
    public void setSelectButton(String text) {
        selectButton = text;
    }

    /** Sets the host's cell the structures came from. */
    public void setSourceCell(int cell) {
        sourceCell = cell;
    }

    public void setViewPanel(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public void setDocSource(MDocSource docSource) {
        this.docSource = docSource;
    }

    /**
     * Reads the documents into the cells (each labelled by the source) and lays the window out.
     */
    public void build() {
        if (viewPanel != null && docSource != null) {
            try {
                MDocument doc;
                int n = viewPanel.getCellCount();
                for (int i = 0; i < n && viewPanel.getM(i) == null && (doc = docSource.nextDoc()) != null; i++) {
                    viewPanel.setM(i, new Molecule[] {(Molecule) doc.getMainMoleculeGraph()});
                    viewPanel.setL(i, docSource.getDocLabel(i, doc));
                }
            } catch (IOException e) {
                if (parent != null) {
                    parent.getErrorDisplay().error("Cannot read the structures.", e);
                }
            }
        }
        getContentPane().setLayout(new BorderLayout());
        if (viewPanel != null) {
            getContentPane().add(viewPanel, BorderLayout.CENTER);
        }
        if (selectButton != null && parent instanceof SketchPanel) {
            JButton select = new JButton(selectButton);
            select.addActionListener(e -> {
                int i = viewPanel.getSelectedIndex();
                if (i >= 0 && viewPanel.getM(i) != null) {
                    ((SketchPanel) parent).setMol(viewPanel.getM(i)[0].clone());
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(select);
            getContentPane().add(buttons, BorderLayout.SOUTH);
        }
        pack();
        setLocationRelativeTo(parent);
    }
}
