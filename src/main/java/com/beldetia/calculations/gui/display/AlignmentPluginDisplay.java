/*
 * Shows alignment results either in a 3D space dialog or in a grid ViewPanel of molecules.
 * createSpacePanel passes the first molecule and the plugin's volume Tanimoto value to
 * MSpacePluginAlignment, and wraps any failure from building the dialog in a RuntimeException. The
 * single-argument createViewPanel accepts exactly one molecule and delegates to the grid version
 * with one 380-pixel cell and display type 0. The grid version takes the colours and rendering
 * style from the molecules' dimension, picks a layout from the display type and whether scrolling
 * is needed, and attaches per-molecule property text.
 */
package com.beldetia.calculations.gui.display;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.calculations.AlignmentPlugin;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.space.MSpacePluginAlignment;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.text.NameConverter;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;

import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

/**
 * Alignment plugin display, shows the aligned molecules.
 */
@HasSpecialLicenseRule
public class AlignmentPluginDisplay extends CalculatorPluginDisplay<AlignmentPlugin> {

    Color[] c = new Color[]{Color.BLUE, Color.YELLOW, Color.CYAN, Color.ORANGE, Color.PINK, Color.RED};
    
    @Override
    public MProgressMonitor getProgressMonitor(Component parent) {
        // The progress dialog has an empty title.
        return new MDialogProgressMonitor(parent, "");
    }


    @Override
    protected Component createSpacePanel(Molecule[] mols) throws PluginException {
        // Null or empty input yields no panel.
        if(mols == null || mols.length == 0){
            return null;
        }
        MSpacePluginAlignment mspd = new MSpacePluginAlignment();
        AlignmentPlugin al = getPlugin();
        mspd.setVolumeTanimoto(al.getVolumeTanimoto());
        mspd.setMolecule(mols[0]);

        // Requires the display's parent to be a MolPanel, otherwise the cast throws
        // ClassCastException.
        mspd.setParent((MolPanel) parent);
        try {
            return mspd.getMSpaceDialog();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    protected ViewPanel createViewPanel(Molecule[] mols)
            throws PluginException {
        if(mols == null || mols.length == 0){
            return null;
        }
        if(mols.length == 1) {
            return createViewPanel(mols, 1, 1, 380, 0);
        } else {
            // Two or more molecules are rejected here; only the grid variant handles several.
            throw new UnsupportedOperationException("Molecule count must equal to one. ");
        }
    }


    @Override
    protected ViewPanel createViewPanel(Molecule[] mols, int rows, int cols,
            int size, int propertyDisplayType) {
        if(mols == null || mols.length == 0){
            return null;
        }
        // Only the first molecule's dimension is read, and it sets the style for every cell: 3D
        // uses a black background with sticks, anything else uses white with wireframe.
        int dim = mols[0].getDim();
        Color bgcolor = dim == 3 ? Color.black : Color.white;
        String bgstr = dim == 3 ? "#000000" : "#ffffff";
        RenderingStyle rendering = dim == 3 ? RenderingStyle.STICKS :
            RenderingStyle.WIREFRAME;
        // Ceiling division giving the rows needed; e.g. 5 molecules with cols=2 gives (5+1)/2 = 3.
        // rows is then capped at that number, so no more rows are requested as visible than exist.
        int nrows = (mols.length + (cols-1))/cols;
        rows = Math.min(rows, nrows);

        ViewPanel vp = new ViewPanel(null, dim, null);
        Properties viewProps = new Properties();
        viewProps.put("rendering", rendering.toString());
        viewProps.put("extrabonds", "arom,wedge");
        viewProps.put("molbg", bgstr);
        viewProps.put("viewmolbg2d", bgstr);
        viewProps.put("viewmolbg3d", bgstr);
        viewProps.put("rows", ""+nrows);
        viewProps.put("cols", ""+cols);
        viewProps.put("visibleCols", ""+cols);
        viewProps.put("atomSymbolsVisible", "false");

        // When the plugin has a pH value (not NaN) and no text was requested, type 1 is used so
        // that the pH text still appears.
        if(!Double.isNaN(getPlugin().getpH()) && propertyDisplayType == 0) {
            propertyDisplayType = 1;
        }
        
        String layout = null;
        String param = null;
        // When more rows exist than are visible, the scrolling layouts are used and visibleRows
        // limits the viewport. Type 1 places the text in an "L" cell, types 2 and 3 use a "T" cell
        // (type 3 adds a trailing ":0" to the parameters), and any other type shows only the
        // molecule cell.
        if(nrows > rows) { // need scroll
            switch(propertyDisplayType) {
                case 1:
                    layout = ":2:1:M:0:0:1:1:c:b:1:1:L:1:0:1:1:c:n:0:1";
                    param = ":M:" + size + ":" + size + ":L:12b";
                    break;
                case 2:
                    layout = ":2:1:M:0:0:1:1:c:b:1:1:T:1:0:1:1:w:n:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b";
                    break;
                case 3:
                    layout = ":2:1:M:0:0:1:1:c:b:1:1:T:1:0:1:1:w:n:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b:0";
                    break;
                default:
                    layout = ":1:1:M:0:0:1:1:c:b:1:1";
                    param = ":M:" + size + ":" + size;
            }
            viewProps.put("visibleRows", ""+rows);
        } else {
            switch(propertyDisplayType) {
                case 1:
                    layout = ":2:1:M:1:0:1:1:c:b:1:1:L:0:0:1:1:c:n:0:1";
                    param = ":M:" + size + ":" + size + ":L:12b";
                    break;
                case 2:
                    layout = ":2:1:M:1:0:1:1:c:b:1:1:T:0:0:1:1:w:h:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b";
                    break;
                case 3:
                    layout = ":2:1:M:1:0:1:1:c:b:1:1:T:0:0:1:1:w:n:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b:0";
                    break;
                default:
                    layout = ":1:1:M:0:0:1:1:c:b:1:1";
                    param = ":M:" + size + ":" + size;
            }
        }
        viewProps.put("layout", layout);
        viewProps.put("param", param);

        vp.setProperties(viewProps);
        vp.setBorderWidth(1);

        // Type 1 uses a fixed grey panel background, while the molecule background still follows
        // the dimension.
        if(propertyDisplayType == 1) {
            vp.setBackground(new Color(0xccccccc));
        } else {
            vp.setBackground(bgcolor);
        }
        vp.setMolbg(bgcolor);
        vp.setEditable(0);
        vp.setDetachable(false);

        // Each cell always gets its molecule. For nonzero types the text from getPropertyText,
        // with the pH part added by appendpHText, becomes the label. Null text leaves the cell
        // unlabelled, and type 3 first converts the text to superscripted form.
        for(int i=0; i<mols.length; i++){
            Molecule mol = mols[i];
            if(propertyDisplayType != 0) {
                String text = null;
                text = getPropertyText(mol);

                text = appendpHText(text);

                if(text != null) {
                    switch (propertyDisplayType) {
                        case 1:
                            vp.setL(i, text);
                            break;
                        case 2:
                            vp.setT(i, text);
                            break;
                        case 3:
                            vp.setT(i, NameConverter.convertToSuperscriptedString(text));
                            break;
                    }
                }
            }
            vp.setM(i, new Molecule[]{mol});
        }
        return vp;
    }
}
