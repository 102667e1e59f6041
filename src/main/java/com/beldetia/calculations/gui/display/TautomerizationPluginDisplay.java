/*
 * Displays generated tautomers as a structure list, titled by the plugin, with a progress dialog
 * that appears after 5 ms.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.swing.MDialogProgressMonitor;

import java.awt.Component;

public class TautomerizationPluginDisplay extends MultipleMoleculeDisplay<TautomerizationPlugin> {

    public MProgressMonitor getProgressMonitor(Component parent) {
    	MDialogProgressMonitor pm = new MDialogProgressMonitor(parent, getTitle());
		pm.setMillisToDecideToPopup(5);
    	pm.setMillisToPopup(5);
    	return pm;
    }

    /**
     * Returns the title provided by the plugin.
     */
    public String getTitle() {
        // Because getProgressMonitor calls getTitle, the plugin's title also names the progress
        // dialog.
        return getPlugin().getTitle();
    }

}
