/*
 * Shows conformer results in a 3D multi-molecule view, with a progress dialog titled after the
 * display that decides and pops up after 5 milliseconds, so it appears almost at once.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.ConformerPlugin;
import beldetia.marvin.swing.MDialogProgressMonitor;

import java.awt.Component;

public class ConformerPluginDisplay extends MultipleMoleculeDisplay<ConformerPlugin> {

  @Override
  protected int getViewDim() {
    return 3;
  }

  @Override
  public MProgressMonitor getProgressMonitor(Component parent) {
    MDialogProgressMonitor pm = new MDialogProgressMonitor(parent, getTitle());
    pm.setMillisToDecideToPopup(5);
    pm.setMillisToPopup(5);
    return pm;
  }

}
