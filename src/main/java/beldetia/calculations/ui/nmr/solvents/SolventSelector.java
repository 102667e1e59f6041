/*
 * A vertical panel with one check box per solvent name from the dictionary, in the dictionary's
 * order. Each box's action command holds the plain name, while its label wraps the name in html so
 * that markup in the name is rendered. setSelectedSolvents ticks exactly the named boxes, and
 * getSelectedSolvents reads them back by name.
 */
package beldetia.calculations.ui.nmr.solvents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.BoxLayout;

/**
 * One check box per known solvent ({@link NMRSolventDictionary#getSolventNames()}).
 */
public class SolventSelector {

    private final JPanel panel = new JPanel();
    private final List<JCheckBox> boxes = new ArrayList<>();

    public SolventSelector() {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (String name : NMRSolventDictionary.getSolventNames()) {
            JCheckBox box = new JCheckBox("<html>" + name + "</html>");
            // The action command is the key that both selection methods use; the label text cannot
            // serve, because it carries the html tags.
            box.setActionCommand(name);
            boxes.add(box);
            panel.add(box);
        }
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Boxes whose names are not in the list are unticked, and names with no box are ignored. A
     * null list throws NullPointerException at contains.
     */
    public void setSelectedSolvents(List<String> solvents) {
        for (JCheckBox box : boxes) {
            box.setSelected(solvents.contains(box.getActionCommand()));
        }
    }

    /**
     * Returns names in dictionary order, whatever order they were set in; an empty list when
     * nothing is ticked.
     */
    public List<String> getSelectedSolvents() {
        List<String> result = new ArrayList<>();
        for (JCheckBox box : boxes) {
            if (box.isSelected()) {
                result.add(box.getActionCommand());
            }
        }
        return result;
    }
}
