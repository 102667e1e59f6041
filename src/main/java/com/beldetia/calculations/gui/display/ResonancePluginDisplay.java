/*
 * Displays resonance structures as a generated structure list, with a progress dialog that appears
 * after 5 ms.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.ResonancePlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.swing.MDialogProgressMonitor;

import java.awt.Component;

/**
 * Display class for resonance structures; the result structures are cleaned.
 */
public class ResonancePluginDisplay extends MultipleMoleculeDisplay<ResonancePlugin>{

    public void store() throws PluginException {
        // The plugin is told to clean its results before super.store resets the cached result
        // source, so the next display reads the new source.
        getPlugin().setCleanResultStructures(true);
        super.store();
    }
	
    public MProgressMonitor getProgressMonitor(Component parent) {
		MDialogProgressMonitor pm = new MDialogProgressMonitor(parent, getTitle());
    	pm.setMillisToDecideToPopup(5);
    	pm.setMillisToPopup(5);
    	return pm;
    }

}
