/*
 * Shows molecular dynamics frames as an animated 3D view by default, with a progress dialog that
 * pops up quickly. A "display" parameter other than "animation" turns off both the animation and
 * the progress monitor.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.MolecularDynamicsPlugin;
import beldetia.marvin.swing.MDialogProgressMonitor;

import java.awt.Component;
import java.util.Properties;

public class MolecularDynamicsPluginDisplay extends MultipleMoleculeDisplay<MolecularDynamicsPlugin> {

	private String display = "animation";
	
    protected boolean isAnimated() {
        return display.equals("animation");
    }
    
    protected int getViewDim() {
    	// Frames are always viewed in 3D, whatever the input dimension.
    	return 3;
    }

    public MProgressMonitor getProgressMonitor(Component parent) {
		if(!isAnimated()) {
			return null;
		}
    	MDialogProgressMonitor pm = new MDialogProgressMonitor(parent, getTitle());
    	// Both 5 ms delays make the dialog appear almost at once.
    	pm.setMillisToDecideToPopup(5);
    	pm.setMillisToPopup(5);
    	return pm;
    }

	public void setParameters(Properties params) {
		// A missing "display" property falls back to the animated display.
		display = params.getProperty("display", "animation");
	}
    
}
