/*
 * Displays generated stereoisomers in a progress-monitored structure list, in 3D or 2D as the
 * plugin reports.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.StereoisomerPlugin;
import beldetia.marvin.swing.MDialogProgressMonitor;

import java.awt.Component;

@Deprecated
public class StereoisomerPluginDisplay extends MultipleMoleculeDisplay<StereoisomerPlugin> {

    protected int getViewDim() {
    	// The view dimension follows the plugin's 3D setting instead of the input molecule's
    	// dimension.
    	return getPlugin().isIn3D() ? 3 : 2;
    }
    
    public MProgressMonitor getProgressMonitor(Component parent) {
    	MDialogProgressMonitor pm = new MDialogProgressMonitor(parent, getTitle());
    	pm.setMillisToDecideToPopup(5);
    	pm.setMillisToPopup(5);
    	return pm;
    }

}
