package beldetia.calculations.ui.nmr.result;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.ImportUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * MoleculeViewer component that able to handle atom clicks/mouse hover events, and shows accessory atom index.
 * Allows to highlight specified atom subsets with specified colors, and can set markers at certain atoms.
 */
class MarkableMoleculeViewer extends JComponent {

    /**
     * The molecule painter.
     */
    private final MolPainter molPainter;

    /**
     * Current structure that the jcomponent visualizes.
     */
    private Molecule molecule;

    /**
     * Document of the molecule.
     */
    private MDocument document;

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -2309885904652719501L;

    /**
     * Property name for the change events according to atom hovering.
     */
    public static final String PROPERTY_NAME_ATOM_HOVERED = "atomHovered";

    /**
     * Property name for the change events according to atom clicking.
     */
    public static final String PROPERTY_NAME_ATOM_CLICKED = "atomClicked";

    /**
     * Constant displays that no atom selection or highlight is set;
     */
    public static final int NO_SIGN = -1;

    /**
     * Stores the last clicked atom.
     */
    private int lastClickedAtom = NO_SIGN;

    /**
     * Stores the last hovered atom.
     */
    private int lastHoveredAtom = NO_SIGN;

    /**
     * Constructor. Initializes a markable viewer.
     */
    MarkableMoleculeViewer() {
        // The painter keeps its own common settings object, so the numbering and atom property
        // toggles below act on this instance only.
        this.molPainter = new MolPainter(new MolPainterCommon());
        // Centralized painting keeps the structure centred in whatever screen size paintComponent
        // passes in.
        molPainter.setCentralized(true);
        molPainter.setBackground(Color.WHITE);
        addMouseMotionListeners();
    }

    /**
     * Sets the displayed molecule.
     *
     * @param molecule is the molecule to visualize.
     * @throws java.lang.NullPointerException if molecule is <code>null</code>.
     */
    public void setMolecule(Molecule molecule) {
        Objects.requireNonNull(molecule);
        this.molecule = molecule.cloneMoleculeWithDocument();
        ImportUtil.fixAbbreviation(this.molecule);
        // A molecule without a document gets a fresh one, so checker marks always have a document
        // to live on after this call.
        document = this.molecule.getDocument() == null ?
                new MDocument(this.molecule) :
                this.molecule.getDocument();
        // Bounds must be recomputed for every new document, otherwise scaling in paintComponent
        // uses the previous structure's extent.
        molPainter.setBoundsFor(document);
    }

    /**
     * Returns the displayed molecule.
     *
     * @return the molecule associated with this component (shared instance).
     */
    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * Marks the provided atom subset with specified color.
     *
     * @param atoms a set of atoms to mark.
     * @param color to set.
     */
    public void markAtoms(Set<Integer> atoms, Color color) {
        // Atom indices are resolved against the current molecule, so every index in the set must
        // be valid for it; an empty set adds a mark with no atoms.
        document.addCheckerMark(new MDocument.CheckerMark(getAtomsFromIndexes(atoms), null, color));
        // Refreshing the painter bounds for the document that now holds the new mark.
        molPainter.setBoundsFor(document);
        repaint();
    }

    /**
     * Removes atom marks with a specified color.
     *
     * @param color to search for.
     */
    public void removeColorMark(Color color) {
        if (molecule == null) return;
        MDocument.CheckerMark[] marks = document.getCheckerMarks();
        if (marks == null) return;
        // The marks array was read before clearing, so the loop below can re-add every mark whose
        // color differs from the one removed.
        removeColorMarks();
        // Mark colors are compared with equals, so a mark whose color is null would throw here.
        for (MDocument.CheckerMark mark : marks) if (!mark.getColor().equals(color)) document.addCheckerMark(mark);
        repaint();
    }

    /**
     * Removes every color mark on the molecule.
     */
    public void removeColorMarks() {
        if (molecule == null) return;
        document.clearCheckerMarks();
        repaint();
    }

    /**
     * Changes whether the painter paints atom properties or not.
     *
     * @param visibleAtomProperties the state to set.
     */
    public void setAtomPropertiesVisible(boolean visibleAtomProperties) {
        molPainter.getCommon().setAtomPropertiesVisible(visibleAtomProperties);
    }

    /**
     * Changes whether the painter paints atom numberings or not.
     *
     * @param visibleAtomNumbers the state to set.
     */
    public void setAtomNumbersVisible(boolean visibleAtomNumbers) {
        // numbering type: 1 shows atom numbers, 0 hides them
        molPainter.getCommon().setAtomNumberingType(visibleAtomNumbers ?
                1 :
                0);
    }

    /**
     * Fires a property change according to the arguments.
     * <p>
     * Executes on the EDT.
     * @param name of the property.
     * @param oldValue old value.
     * @param newValue new value.
     */
    public void changeProperty(String name, Integer oldValue, Integer newValue) {
        // Deferring to the event thread lets mouse handlers return before listeners run; events
        // arrive in the order they were posted.
        SwingUtilities.invokeLater(() -> firePropertyChange(name, oldValue, newValue));
    }

    /**
     * Returns an array of {@link MolAtom MolAtoms} associated with specified atom indices.
     *
     * @param indexes to search for.
     * @return an array of {@link MolAtom MolAtoms} associated with <code>indexes</code>.
     */
    private MolAtom[] getAtomsFromIndexes(Set<Integer> indexes) {
        ArrayList<MolAtom> atoms = new ArrayList<>();
        for(final int index: indexes) atoms.add(molecule.getAtom(index));
        return atoms.toArray(new MolAtom[atoms.size()]);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The white fill uses a copy of the graphics so the color change does not leak into the
        // painter's drawing.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.WHITE);
        // Only the clip area is filled; the scale and screen are always sized from the whole
        // component.
        Rectangle rect = g2.getClipBounds();
        g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        g2.dispose();
        // Scale is refit on every paint, so resizing the component rescales the molecule.
        molPainter.setScale(molPainter.maxScale(getSize()));

        // The copy keeps the component origin at 0,0, matching the screen dimension given to
        // the painter.
        Graphics2D g3 = (Graphics2D) g.create();
        molPainter.setScreen(new Dimension(getWidth(), getHeight()));
        molPainter.paintDocument(g3, document);
        g3.dispose();
    }

    private void addMouseMotionListeners() {
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                super.mouseMoved(e);
                if (getMolecule() != null){
                    int index = findTopAtomIndex(e.getPoint());
                    // Hover events fire only on a change, so moving within one atom sends nothing.
                    if (index != lastHoveredAtom) {
                        changeProperty(PROPERTY_NAME_ATOM_HOVERED, lastHoveredAtom, index);
                        lastHoveredAtom = index;
                    }
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                if (getMolecule() != null){
                    int index = findTopAtomIndex(e.getPoint());
                    // Clicking the same atom again sends null as the old value, so the listener
                    // still receives an event even though old and new indices match.
                    changeProperty(PROPERTY_NAME_ATOM_CLICKED, lastClickedAtom == index? null : lastClickedAtom, index);
                    lastClickedAtom = index;
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                // Leaving the component clears any hover so listeners do not keep a stale atom
                // highlighted.
                if (getMolecule() != null) if (lastHoveredAtom != NO_SIGN) {
                    changeProperty(PROPERTY_NAME_ATOM_HOVERED, lastHoveredAtom, NO_SIGN);
                    lastHoveredAtom = NO_SIGN;
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                if (getMolecule() != null) if (lastHoveredAtom != NO_SIGN) {
                    changeProperty(PROPERTY_NAME_ATOM_HOVERED, lastHoveredAtom, NO_SIGN);
                    lastHoveredAtom = NO_SIGN;
                }
            }
        });
    }

    /**
     * Finds the atom at visually top position, whose label are drawn on the provided point.
     *
     * @param point to search for.
     * @return the zero based index of the atom at top at the provided position.
     */
    private int findTopAtomIndex(Point point){
        if (getMolecule() == null) return NO_SIGN;
        // Hit size scales with atom size, view scale and painter scale; e.g. atom size 0.5, view
        // scale 20 and scale 1 give a 20 pixel square.
        final int diameter = (int) Math.round(2.0 * molPainter.getAtomSize() *
                molPainter.getTransformations().getViewTransform().getScale() * molPainter.getScale());
        final Rectangle hitBox = new Rectangle(
                point.x - diameter / 2, point.y - diameter / 2, diameter, diameter);

        int focused = NO_SIGN;
        boolean found = false;
        // The initial value is never compared, because the first hit sets topZ through the found
        // flag.
        double topZ = Double.MIN_VALUE;
        for (int i = 0; i < getMolecule().getAtomArray().length; i++) {
            MolAtom atom = getMolecule().getAtom(i);
            DPoint3 viewPoint = new DPoint3(atom.getX(), atom.getY(), atom.getZ());
            // Atom coordinates are copied, so the transform below changes only the local point and
            // not the molecule.
            if (hitBox.contains(molPainter.getGraphicalPointCalculator().calcGP(viewPoint.x, viewPoint.y, viewPoint.z))) {
                molPainter.getTransformations().transform(viewPoint);
                if (!found) {
                    topZ = viewPoint.z;
                    found = true;
                    focused = i;
                } else {
                    // Among overlapping hits, the atom with the greatest transformed z wins; equal
                    // z keeps the earlier atom index. No hit returns NO_SIGN.
                    if (viewPoint.z > topZ) {
                        topZ = viewPoint.z;
                        focused = i;
                    }
                }
            }
        }
        return focused;
    }
}
