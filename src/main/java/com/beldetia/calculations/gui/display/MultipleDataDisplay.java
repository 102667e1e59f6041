package com.beldetia.calculations.gui.display;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The MultipleDataDisplay class shows plugin results in two molecular panes 
 * (left and right). The left pane shows the first molecule of each plugin 
 * result. The right pane shows all other result elements of the results.
 * Both panes can be expanded by the one-touch buttons of the split pane. 
 */

public class MultipleDataDisplay<P extends CalculatorPlugin> extends CalculatorPluginDisplay<P> {

	/**
	 * Cell sizes for the left (first molecule) and right (remaining molecules) panes.
	 */
	private int cellSize1 = 150;
	private int cellSize2 = 150;
	
	public void store() throws PluginException {
		Molecule[] mols = getPlugin().getResultMolecules();
		if(mols == null) {
			return;
		}
		if(resultMolList == null) {
    		resultMolList = new ArrayList();
    	}
    	// One array per plugin run; every array must have the same length for getResultComponent.
    	resultMolList.add(mols);
	}

    protected void setCellSize(int cellSize1, int cellSize2) {
    	this.cellSize1 = cellSize1;
    	this.cellSize2 = cellSize2;
    }

	public Component getResultComponent() throws PluginException {
        if (resultMolList == null || resultMolList.isEmpty()) return null;

        Molecule[] m = (Molecule[])resultMolList.get(0);
        int t = m.length;
        int s = resultMolList.size();
        int rows = 1;
        int cols1 = 1;
        // Right pane holds t - 1 molecules per run on one row, e.g. 3 runs of 4 molecules give 9
        // cells in 3 columns.
        int cols2 = t - 1;
        Molecule[] mols1 = new Molecule[s];
        Molecule[] mols2 = new Molecule[(t - 1) * s];
        int k = 0;
        
        for (int i=0; i<s; i++) {
        	
        	m = (Molecule[])resultMolList.get(i);
        	
        	// All runs must give as many molecules as the first, or the right pane layout breaks.
        	if(m.length != t) {
        		throw new PluginException("Unexpected number of result molecules: " + m.length);
        	}
            
            mols1[i] = m[0];
            
            for(int j=1; j<t; j++){
            	mols2[k++] = m[j];
            }

        }
        
        ViewPanel panel = createViewPanel(mols1, rows, cols1, cellSize1, 2);
        // With only one molecule per run there is nothing for the right pane.
        if (t == 1) return panel;
        
        ViewPanel panel1 = createViewPanel(mols2, rows, cols2, cellSize2, 1);
    	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);  // horizontal
		splitPane.setOneTouchExpandable(true);
        splitPane.setRightComponent(panel1);
        splitPane.setLeftComponent(panel);
        
        // Remove the split pane's own F8 and F6 key bindings.
        InputMap map = SwingUtilities.getUIInputMap(splitPane, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));

        return splitPane;
	}
	
}
