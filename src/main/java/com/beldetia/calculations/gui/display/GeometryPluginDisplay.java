/*
 * Collects geometry results for a multi-data grid with 400x400 cells. When the first result
 * molecule has an "hbondcount" property, each hydrogen bond reported by the plugin is drawn on
 * that molecule's document as a thin dark-cyan polyline between its two atoms. The progress dialog
 * decides and pops up after 5 milliseconds.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.calculations.GeometryPlugin;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

public class GeometryPluginDisplay extends MultipleDataDisplay<GeometryPlugin> {

  private final static Color HBOND_COLOR = Color.cyan.darker();

  public GeometryPluginDisplay() {
    super();
    setCellSize(400, 400);
  }

  @Override
  public void store() throws PluginException {
    // Print hbond for first mol only
    GeometryPlugin plugin = getPlugin();

    Molecule[] mols = getPlugin().getResultMolecules();
    // The list is created on the first store call, and each call appends one result array.
    if (resultMolList == null) {
      resultMolList = new ArrayList<Molecule[]>();
    }

    // Only the first molecule gets hydrogen bond lines.
    Molecule mol0 = mols[0];
    if (MPropHandler.getPropertyString(mol0, "hbondcount") != null) {
      MDocument doc = mol0.getDocument();
      // A molecule without a document gets a new MDocument built around it, so the lines have a
      // document to be added to.
      if (doc == null) {
        doc = new MDocument(mol0);
      }
      for (int j = 0; j < plugin.getHBondCount(); j++) {
        // Each bond is an index pair into mol0's atoms; the polyline joins the atom at hb[0] to
        // the atom at hb[1].
        int[] hb = plugin.getHBond(j);
        MolAtom atom1 = mol0.getAtom(hb[0]);
        MolAtom atom2 = mol0.getAtom(hb[1]);
        MPolyline line = new MPolyline(new MAtomSetPoint(new MolAtom[]{atom1}),
            new MAtomSetPoint(new MolAtom[]{atom2}));
        line.setColor(HBOND_COLOR);
        line.setThickness(0.04);
        doc.addObject(line);
      }
      mols[0] = mol0;
    }
    resultMolList.add(mols);

  }

  @Override
  public MProgressMonitor getProgressMonitor(Component parent) {
    MDialogProgressMonitor pm = new MDialogProgressMonitor(parent, getTitle());
    pm.setMillisToDecideToPopup(5);
    pm.setMillisToPopup(5);
    return pm;
  }

}
