package beldetia.calculations.ui.nmr;

import beldetia.calculations.ui.nmr.tautomers.TautomerInfo;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * <p>What the NMR prediction is made for: the input molecule, its chosen tautomers with the
 * selected one, and the solvents whose signals are added. Fires "moleculeChanged",
 * "tautomersChanged", "selectionChanged" and "solventsChanged".</p>
 */
public class NMRPredictionTarget {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private Molecule molecule;
    private List<TautomerInfo> tautomers;
    private int selected;
    private List<String> solvents;

    public PropertyChangeSupport getSupport() {
        return support;
    }

    /**
     * @return The selected tautomer when tautomers are chosen, otherwise the input molecule.
     */
    public Molecule getMolecule() {
        // While the list is non-empty, selected must be a valid index into it. A tautomer entry
        // with no molecule falls back to the input molecule.
        if (tautomers != null && !tautomers.isEmpty() && tautomers.get(selected).getTautomer() != null) {
            return tautomers.get(selected).getTautomer();
        }
        return molecule;
    }

    /**
     * Sets a new input molecule; the tautomers of the previous one are dropped.
     */
    public void setMolecule(Molecule molecule) {
        Molecule old = this.molecule;
        this.molecule = molecule;
        // The tautomers are cleared and the selection reset before the event, so listeners calling
        // getMolecule get the new input molecule.
        this.tautomers = null;
        this.selected = 0;
        // always fired: a molecule equal to the old one is predicted again
        support.firePropertyChange("moleculeChanged", old == molecule ? null : old, molecule);
    }

    public List<TautomerInfo> getTautomers() {
        return tautomers;
    }

    /**
     * Sets the chosen tautomers (null for none); the first one is selected.
     */
    public void setTautomers(List<TautomerInfo> tautomers) {
        List<TautomerInfo> old = this.tautomers;
        this.tautomers = tautomers;
        // The selection resets to 0 even for a null list. In that case getMolecule returns the
        // input molecule.
        this.selected = 0;
        support.firePropertyChange("tautomersChanged", old, tautomers);
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelected(int index) {
        int old = selected;
        selected = index;
        // Selecting the index that is already selected fires nothing, because old and new are
        // equal.
        support.firePropertyChange("selectionChanged", old, index);
    }

    public List<String> getSolvents() {
        return solvents;
    }

    public void setSolvents(List<String> solvents) {
        List<String> old = this.solvents;
        this.solvents = solvents;
        // Passing the same list instance again fires nothing. Going from null to null still fires.
        support.firePropertyChange("solventsChanged", old, solvents);
    }
}
