/*
 * Shows an NMR-annotated molecule in a central NMRMoleculeViewer, with a tautomer button bar above
 * it and previous/next arrow labels at its sides. A listener on the prediction target reloads the
 * bar whenever the tautomers or the molecule change, and shows the bar and arrows only when there
 * is more than one tautomer. Picking a tautomer in the bar, directly or with the arrows, sends its
 * index back to the target through setSelected. Property changes from the inner viewer are fired
 * again from this panel, and the public display methods pass straight to that viewer.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.NMRPredictionTarget;
import beldetia.calculations.ui.nmr.result.NMRMoleculeViewer;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TautomerViewer extends JPanel implements Drawable {

    
    
    /**
     * These components start as null and are built on first use by their getters, so every access
     * goes through the getter.
     */
    private TautomerButtonBar tautomerButtonBar;
    private NMRMoleculeViewer viewer;
    private JLabel nextButton;
    private JLabel previousButton;
    
    private final NMRPredictionSettings settings;
    private final NMRPredictionTarget target;
    
    /**
     * Both icons are loaded once per class from the classpath.
     */
    private static final Icon NEXT_ICON = new ImageIcon(TautomerViewer.class.getResource("/beldetia/icons/marvin/calculations/nmr/next.png"));
    private static final Icon PREVIOUS_ICON = new ImageIcon(TautomerViewer.class.getResource("/beldetia/icons/marvin/calculations/nmr/previous.png"));
    
    public TautomerViewer(NMRPredictionSettings settings, NMRPredictionTarget target) {
        super(new BorderLayout());
        
        this.settings = settings;
        this.target = target;
        
        // The background must be set before the children are built, because the bar and both arrow
        // labels copy getBackground() when they are created.
        setBackground(Color.white);
        
        add(getTautomerSelector(), BorderLayout.NORTH);
        add(getViewer(), BorderLayout.CENTER);
        
        add(getPreviousButton(), BorderLayout.WEST);
        add(getNextButton(), BorderLayout.EAST);
        
        // Nothing loads the list here, so the bar and arrows stay hidden until the target first
        // fires one of these two events.
        target.getSupport().addPropertyChangeListener(evt -> {
            if ("tautomersChanged".equals(evt.getPropertyName()) ||
                "moleculeChanged".equals(evt.getPropertyName())) {
                setTautomerList(TautomerViewer.this.target.getTautomers());
            }
        });
    }

    private NMRMoleculeViewer getViewer() {
        if (viewer == null) {
            viewer = new NMRMoleculeViewer(settings);
            // Re-firing each viewer event from this panel lets listeners on the panel receive the
            // viewer's changes under the same names and values.
            viewer.addPropertyChangeListener(evt -> {
                firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            });
        }
        return viewer;
    }
    
    private TautomerButtonBar getTautomerSelector() {
        if (tautomerButtonBar == null) {
            tautomerButtonBar = new TautomerButtonBar();
            tautomerButtonBar.setButtonColor(getBackground());
            tautomerButtonBar.setPreferredSize(new Dimension(24, 24));
            tautomerButtonBar.addPropertyChangeListener(evt -> {
                // Only this event name counts; the index of the chosen TautomerInfo becomes the
                // target's selection.
                if(evt.getPropertyName().equals("selectionChanges")) {
                    target.setSelected(tautomerButtonBar.getSelected().getIndex());
                }
            });
            // It starts hidden, which matches the state setTautomerList gives a null or
            // single-entry list.
            tautomerButtonBar.setVisible(false);
        }
        return tautomerButtonBar;
    }

    /**
     * For a one-entry list, the contents are set but the bar and arrows are hidden. For null, only
     * visibility changes and the bar keeps its previous contents.
     */
    private void setTautomerList(List<TautomerInfo> tautomers) {
        if (tautomers != null) {
            getTautomerSelector().setContents(tautomers);
            getTautomerSelector().setVisible(tautomers.size() > 1);
            getPreviousButton().setVisible(tautomers.size() > 1);
            getNextButton().setVisible(tautomers.size() > 1);
        } else {
            getTautomerSelector().setVisible(false);
            getPreviousButton().setVisible(false);
            getNextButton().setVisible(false);
        }
    }
    
    private JLabel getNextButton() {
        if (nextButton == null) {
            nextButton = new JLabel(NEXT_ICON);
            nextButton.setBackground(getBackground());
            nextButton.setPreferredSize(new Dimension(24, 24));
            
            // The bar does the stepping itself. Any "selectionChanges" event it fires then reaches
            // the target through the bar's listener.
            nextButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(java.awt.event.MouseEvent e) {
                    getTautomerSelector().selectNext();
                }
            });
            nextButton.setVisible(false);
        }
        return nextButton;
    }
    
    private JLabel getPreviousButton() {
        if (previousButton == null) {
            previousButton = new JLabel(PREVIOUS_ICON);
            previousButton.setBackground(getBackground());
            previousButton.setPreferredSize(new Dimension(24, 24));
            
            // This mirrors the next button and steps the bar's selection backwards on mouse
            // release.
            previousButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(java.awt.event.MouseEvent e) {
                    getTautomerSelector().selectPrevious();
                }
            });
            previousButton.setVisible(false);
        }
        return previousButton;
    }

    
    /**
     * The image comes from the inner viewer alone, so the bar and arrows never appear in it.
     */
    @Override
    public BufferedImage getImage() {
        return getViewer().getImage();
    }

    public Molecule getMolecule() {
        return getViewer().getMolecule();
    }

    public void select(Multiplet multiplet) {
        getViewer().select(multiplet);
    }

    public void highlight(Multiplet multiplet) {
        getViewer().highlight(multiplet);
    }

    public void selectAtomPair(int atomIndex, int atomIndex2) {
        getViewer().selectAtomPair(atomIndex, atomIndex2);
    }

    public void updateAtomLabels() {
        getViewer().updateAtomLabels();
    }

    /**
     * The keepSelection flag is passed through unchanged; this panel keeps no selection of its
     * own.
     */
    public void setMolecule(Molecule molecule, Multiplet[] multiplets, boolean keepSelection) {
        getViewer().setMolecule(molecule, multiplets, keepSelection);
    }
    
    /**
     * Because the super method is never called, the panel itself has no tooltip, and the text
     * appears only over the viewer area.
     */
    @Override
    public void setToolTipText(String toolTipText) {
        getViewer().setToolTipText(toolTipText);
    }
    
}
