/*
 * Shows a molecule with the atoms of chosen multiplets marked in colors taken from the prediction
 * settings, plus an Update button that asks listeners for a recalculation. Hover and click events
 * from the inner viewer are turned into highlight and select calls for the multiplet that owns the
 * atom. Setting changes re-apply the colors and the label mode. Each atom's formatted shift is
 * stored as a "shift" property for the shift label mode. Selection, highlight and update requests
 * are announced as property changes, and the drawing can be exported as an image to the clipboard.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class NMRMoleculeViewer extends JComponent implements Drawable {
    public static final String PROPERTY_KEY_MOLECULE_UPDATE = "moleculeUpdatePropertyKey";
    public static final String PROPERTY_KEY_SELECTION = "selectionIsModified";
    public static final String PROPERTY_KEY_HIGHLIGHT = "highlightIsModified";


    /**
     * Created lazily by getMoleculeViewer; the constructor adds it before any listener is
     * registered.
     */
    private MarkableMoleculeViewer moleculeViewer;
    private Molecule molecule;

    private JPanel refreshPanel;
    private JButton refreshButton;

    private Multiplet[] multiplets;
    private Multiplet selected;
    private Multiplet highlighted;

    private final NMRPredictionSettings settings;
    /**
     * 1-based atom numbers of the pair marked by selectAtomPair; -1 means that no pair is marked.
     * highlight uses them to decide how much marking to remove.
     */
    private int selectedAtom1 = -1;
    private int selectedAtom2 = -1;


    public NMRMoleculeViewer(NMRPredictionSettings settings) {
        super();
        this.settings = settings;
        setLayout(new BorderLayout());
        add(getMoleculeViewer(), BorderLayout.CENTER);
        add(getUpdatePanel(), BorderLayout.SOUTH);

        // Because addPropertyChangeListener is overridden to register on the inner viewer too,
        // this listener also receives the "atomHovered" and "atomClicked" events that the inner
        // viewer fires.
        addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("atomHovered")) {
                int index = (int) evt.getNewValue();
                // A hover index of NO_SIGN means the pointer has left all atoms.
                if (index == MarkableMoleculeViewer.NO_SIGN) {
                    highlight(null);
                } else {
                    highlight(SpectrumUtility.getMultipletFor(index, multiplets));
                }
            } else if (evt.getPropertyName().equals("atomClicked")) {
                int markIndex = (int) evt.getNewValue();
                select(SpectrumUtility.getMultipletFor(markIndex, multiplets));
            }
        });


        settings.getPropertyChangeSupport().addPropertyChangeListener(evt -> {
            // A null property name means that any setting may have changed, so the label mode,
            // highlight and selection are all re-applied.
            if (evt.getPropertyName() == null) {
                setInformationType(this.settings.getInfoType());
                highlight(highlighted);
                select(selected);
                repaint();
            } else if (evt.getPropertyName().equals("highlightColor")) {
                highlight(highlighted);
                repaint();
            } else if (evt.getPropertyName().equals("selectionColor")) {
                select(selected);
                repaint();
            } else if (evt.getPropertyName().equals("infoType")) {
                setInformationType((NMRChartComponent.InformationType) evt.getNewValue());
            }
        });

        // Applies the current label mode once, since the listener above only reacts to later
        // changes.
        setInformationType(settings.getInfoType());
    }


    private JPanel getUpdatePanel() {
        if (refreshPanel == null) {
            refreshPanel = new JPanel();
            refreshPanel.setBackground(Color.white);
            refreshPanel.setLayout(new BoxLayout(refreshPanel, BoxLayout.LINE_AXIS));
            refreshPanel.add(Box.createHorizontalGlue());
            refreshPanel.add(getUpdateButton());
            refreshPanel.add(Box.createHorizontalGlue());
        }
        return refreshPanel;
    }

    private JButton getUpdateButton() {
        if (refreshButton == null) {
            refreshButton = new JButton("Update");
            refreshButton.addActionListener(e -> {
                // The old and new values differ, so every click fires the update event.
                firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true);
            });
        }
        return refreshButton;
    }

    private MarkableMoleculeViewer getMoleculeViewer() {
        if (moleculeViewer == null) {
            moleculeViewer = new MarkableMoleculeViewer();
            moleculeViewer.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent evt) {
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        getPopUpMenu().show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });
        }

        return moleculeViewer;
    }


    private void removeColorMarks() {
        getMoleculeViewer().removeColorMarks();
    }


    /**
     * A null multiplet marks nothing, and repeated atom indices collapse in the set.
     */
    private void markAtoms(Multiplet multiplet, Color color) {
        if (multiplet != null) {

            int[] atomIndexes = multiplet.getAtomIndices();

            Set<Integer> toHighlight = new HashSet<>();
            for (int index : atomIndexes) {
                toHighlight.add(index);
            }
            getMoleculeViewer().markAtoms(toHighlight, color);
        }
    }


    /**
     * ATOM_NUMBER shows atom numbers, SHIFT shows atom properties (the "shift" labels written by
     * updateAtomLabels), and any other type hides both.
     */
    private void setInformationType(NMRChartComponent.InformationType type) {
        switch (type) {
            case ATOM_NUMBER:
                getMoleculeViewer().setAtomPropertiesVisible(false);
                getMoleculeViewer().setAtomNumbersVisible(true);
                break;
            case SHIFT:
                getMoleculeViewer().setAtomPropertiesVisible(true);
                getMoleculeViewer().setAtomNumbersVisible(false);
                break;
            default:
                getMoleculeViewer().setAtomPropertiesVisible(false);
                getMoleculeViewer().setAtomNumbersVisible(false);
        }
        getMoleculeViewer().repaint();
    }


    /**
     * The molecule is read back from the viewer after it is set, so the labels are written on the
     * instance that the viewer returns. Without keepSelection the marks are cleared, but the
     * selected and highlighted fields stay unchanged.
     */
    public void setMolecule(Molecule molecule, Multiplet[] multiplets, boolean keepSelection) {
        Objects.requireNonNull(molecule);
        Objects.requireNonNull(multiplets);
        getMoleculeViewer().setMolecule(molecule);
        getMoleculeViewer().removeColorMarks();
        this.molecule = getMoleculeViewer().getMolecule();
        this.multiplets = multiplets;
        updateAtomLabels();
        if (keepSelection) {
            select(selected);
            highlight(highlighted);
        }
        repaint();
    }

    private void removeColorMark(Color color) {
        getMoleculeViewer().removeColorMark(color);
    }

    public Molecule getMolecule() {
        return getMoleculeViewer().getMolecule();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        getMoleculeViewer().addPropertyChangeListener(listener);
    }


    @Override
    public void setToolTipText(String toolTipText) {
        super.setToolTipText(toolTipText);
        getMoleculeViewer().setToolTipText(toolTipText);
    }

    @Override
    public BufferedImage getImage() {
        // Only the inner viewer is drawn, without the button panel, and it must have a non-zero
        // size, because BufferedImage rejects a zero width or height.
        BufferedImage image = new BufferedImage(getMoleculeViewer().getWidth(), getMoleculeViewer().getHeight(), BufferedImage.TYPE_INT_RGB);
        getMoleculeViewer().paint(image.getGraphics());
        return image;
    }

    private JPopupMenu getPopUpMenu() {
        JPopupMenu menu = new JPopupMenu("Menu");

        final Action copyAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ClipboardHandler.putImageToClipboard(getImage());
            }
        };
        copyAction.putValue(Action.NAME, "Copy to clipboard");
        menu.add(new JMenuItem(copyAction));

        return menu;
    }


    /**
     * All marks are removed, including any highlight and any atom-pair marking, before the new
     * selection is marked; a null multiplet leaves the molecule unmarked.
     */
    public void select(Multiplet multiplet) {
        Multiplet oldValue = selected;
        selected = multiplet;
        removeColorMarks();
        selectedAtom1 = -1;
        selectedAtom2 = -1;
        markAtoms(multiplet, settings.getSelectionColor());
        firePropertyChange(PROPERTY_KEY_SELECTION, oldValue, selected);
    }

    /**
     * After the marks are updated the pair fields are reset, so a later highlight removes only the
     * highlight color.
     */
    public void highlight(Multiplet multiplet) {
        Multiplet oldValue = highlighted;
        highlighted = multiplet;
        // an atom pair marking is dropped entirely, otherwise only the previous highlight
        if (selectedAtom1 == -1 && selectedAtom2 == -1) {
            removeColorMark(settings.getHighlightColor());
        } else {
            removeColorMarks();
        }
        markAtoms(multiplet, settings.getHighlightColor());
        selectedAtom1 = -1;
        selectedAtom2 = -1;
        firePropertyChange(PROPERTY_KEY_HIGHLIGHT, oldValue, highlighted);
    }

    /**
     * Takes 1-based atom numbers, the form the coupling table emits, and marks index minus one.
     * The first atom gets the selection color and the second the highlight color. For example, the
     * pair (3, 7) marks atom index 2 as selected and 6 as highlighted. No event is fired, and the
     * selected and highlighted multiplets are left unchanged.
     */
    public void selectAtomPair(int atomIndex, int atomIndex2) {
        removeColorMarks();
        Set<Integer> toSelect = new HashSet<>();
        toSelect.add(atomIndex - 1);
        getMoleculeViewer().markAtoms(toSelect, settings.getSelectionColor());

        Set<Integer> toHighlight = new HashSet<>();
        toHighlight.add(atomIndex2 - 1);
        getMoleculeViewer().markAtoms(toHighlight, settings.getHighlightColor());
        selectedAtom1 = atomIndex;
        selectedAtom2 = atomIndex2;

    }

    /**
     * Old "shift" properties are removed first, so atoms no longer in any multiplet lose stale
     * labels. Indices beyond the atom count are skipped, and an atom listed in several multiplets
     * keeps the shift of the last one.
     */
    public void updateAtomLabels() {
        if (multiplets != null && molecule != null && molecule != null) {
            for (MolAtom atom : molecule.getAtomArray()) {
                atom.removeProperty("shift");
            }

            for (Multiplet multiplet : multiplets) {
                for (int index : multiplet.getAtomIndices()) {
                    if (index < molecule.getAtomCount()) {
                        molecule.getAtom(index).putProperty("shift", SpectrumUtility.formatter.format(multiplet.getShift()));
                    }
                }
            }
        }
    }

    public void setUpdateEnabled(boolean enabled) {
        getUpdateButton().setEnabled(enabled);
    }
}
