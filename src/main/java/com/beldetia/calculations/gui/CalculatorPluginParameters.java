/*
 * Bundles what a runner needs for one calculation: the plugin factory, the panel, the molecule and
 * the cell index. The plugin key is resolved to a factory index once, in the constructor. The
 * molecule is wrapped in an InputMoleculeSupplier, which works on its own clone.
 */
package com.beldetia.calculations.gui;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

public class CalculatorPluginParameters {

    private final PluginFactory factory;
    private final MolPanel panel;
    private final int index;
    private final Molecule molecule;
    private final InputMoleculeSupplier selectedMolSupplier;
    private final int icell;

    /**
     * molecule must be non-null because the supplier clones it, and icell must be non-null because
     * it is unboxed into an int field; either null throws NullPointerException here.
     */
    public CalculatorPluginParameters(PluginFactory factory, MolPanel molPanel, String key, Molecule molecule, Integer icell) {
        this.factory = factory;
        this.panel = molPanel;
        this.index = factory.getPluginIndex(key);
        this.icell = icell;
        this.molecule = molecule;
        // Because the supplier holds a clone, getMolecule returns the untouched original, while
        // the supplier's get may trim its copy down to the selected atoms.
        this.selectedMolSupplier = new InputMoleculeSupplier(this.molecule);
    }

    public PluginFactory getFactory() {
        return factory;
    }

    public MolPanel getPanel() {
        return panel;
    }

    public int getIndex() {
        return index;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public InputMoleculeSupplier getInputMoleculeSupplier() {
        return selectedMolSupplier;
    }

    public int getIcell() {
        return icell;
    }

    public String getLenv() {
        return "";
    }
}
