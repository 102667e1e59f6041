package com.beldetia.calculations.gui.display;

import beldetia.common.util.IntRange;
import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.marvin.util.MolFragLoader;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.marvin.view.swing.modules.MolsFrame;
import beldetia.marvin.view.swing.modules.MolsView;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Display class for calculator plugins generating a list of structures.
 * <p>
 * If isFusedMultipleMoleculeDisplay returns false, the structures are shown 
 * in separate cells of a molecule view. If it returns true, all structures 
 * are fused into a single document as molecular fragments. 
 * </p><p>
 * Implementations may override the isDefaultDisplay, isAnimated and the 
 * isFusedMultipleMoleculeDisplay methods.   
 * <ul>
 * <li> The getViewDim method should be overriden if the dimension of the generated structures 
 *      differ from the input structure's dimension.</li> 
 * <li> The isCleanNeeded and the getCleaningOptions methods can be overriden if the structures 
 *      must be cleaned.</li>
 * <li> The getMolFragLoader method can be overriden if the input of the fused display should be 
 *      something else than the generated molecules (e.g. collection of fragments).</li>
 * </ul>
 */
public abstract class MultipleMoleculeDisplay<P extends CalculatorPlugin> extends CalculatorPluginDisplay<P> {

    /**
     * Shown structure cap: 100000 as separate cells, 100 when fused into one document.
     */
    private static final int LIMIT = 100000;
    private static final int FUSED_LIMIT = 100;

    private static final int CELLSIZE = 200;
    /**
     * Fused cells are twice as large, 400, because one cell holds all fragments.
     */
    private static final int FUSED_CELLSIZE = 2 * CELLSIZE;

    private static final String NO_RESULT_MOLECULES_REMARK = "No result molecules were generated.";

    /**
     * Wrapper document source class that collects all of the 
     * molecules as fragments of a single MDocument.
     */
    private static class FusedMDocSource extends MDocSource {

        private final MolFragLoader mfl;

        private MDocument nextDoc;

        /**
         * Loads at most FUSED_LIMIT fragments; the range string is "-100".
         */
        FusedMDocSource(MDocSource mds, MolFragLoader mfl) {
            this.mfl = mfl;
            mfl.setRange(new IntRange("-" + FUSED_LIMIT));
            mfl.setIterator(mds.getMoleculeIterator());
        }

        public int estimateNumRecords() {
            return 1;
        }

        public int getRecordCount() {
            return nextDoc == null ? 0 : 1;
        }

        public int getRecordCountMax() {
            return 1;
        }

        public boolean isEndReached() {
            // The whole source is one record, so the end is reached once the document is built.
            return nextDoc != null;
        }

        public boolean isRewindable() {
            return false;
        }

        public MDocument nextDoc() throws IOException {
            // The fused document is built on first request and returned again afterwards.
            if (nextDoc == null) {
                nextDoc = new MDocument(mfl.loadFrags());
            }
            return nextDoc;
        }

        public boolean skipRecord() throws IOException {
            return nextDoc == null;
        }

        protected void seekVisitedRecord(int k) throws IOException {
        }

        public void seekRecord(int k, MProgressMonitor pmon) throws IOException {
        }

    }

    private boolean noResultMolecules = false;
    private PluginMDocSource docSource = null;
    /**
     * -1 means not yet read; set from the unlimited source before the limit is applied.
     */
    private long maxCount = -1;

    protected String getWarning() throws PluginException {
        long n = getMaxCount();
        // Warns when more structures exist than the display limit allows.
        if (n > getLimit()) {
            return "The number of structures (" + n + ") exceeds " + getLimit() + 
                   ".\nThe display will show the first " + getLimit() + " structures only."+
                   "\nUse batch processing to generate all structures.";
        } else {
            return null;
        }
    }
    
    protected long getMaxCount() throws PluginException {
        // Prefers the count saved before limiting, since the limited source reports the capped
        // count.
        return maxCount != -1 ? maxCount : getPlugin().getResultSource().getRecordCountMax();
    }
    
    public String getRemark() throws PluginException {
        String remark = noResultMolecules ? NO_RESULT_MOLECULES_REMARK : null;
        remark = concatMessages(remark, super.getRemark(), "\n\n");
        if (isDefaultDisplay()) {
            return remark;
        }
        remark = concatMessages(remark, getWarning(), "\n\n");
        return remark;
    }

    private static String concatMessages(String m1, String m2, String separator) {
        if (m1 != null && m2 != null) {
            return m1.concat(separator).concat(m2);
        } else if (m1 != null) {
            return m1;
        } else if (m2 != null) {
            return m2;
        }
        return null;
    }
    
    /**
     * Reads the source to its end; used only for animation, which needs all molecules at once.
     */
    private static Molecule[] getMols(MDocSource ds) throws PluginException {
        ArrayList list = new ArrayList();
        MDocument doc = null;
        try {
            while ((doc = ds.nextDoc()) != null) {
                list.add(doc.getMainMoleculeGraph());
            }
        } catch (IOException e) {
            throw new PluginException(e);
        }
        Molecule[] mols = new Molecule[list.size()];
        list.toArray(mols);
        return mols;
    }

	public boolean isMultipleDisplay() {
		return false;
	}
    
    /**
     * Returns true if the default display of the superclass 
     * should be used instead of displaying the multiple result molecules.
     */
    protected boolean isDefaultDisplay() {
        return false;  // default displays the multiple result molecules
    }

    /**
     * Should return true when the generated structures are to be fused into one generated structure
     * as molecular fragments instead of displaying the structures in separate MolsView cells.
     */
    protected boolean isFusedMultipleMoleculeDisplay() {
    	return false;
    }

    /**
     * Returns the MolFragLoader object that describes the input to the 
     * fused multiple molecule display.
     */
    protected MolFragLoader getMolFragLoader() {
        return new MolFragLoader();
    }

    /**
     * Returns true if the molecule structures must be cleaned in the results.
     */
    protected boolean isCleanNeeded() {
    	return false;
    }
    
    /**
     * Returns the options string used for cleaning the result structures.
     */
    protected String getCleaningOptions() {
    	return null;
    }

    /**
     * Returns true if the generated structures should be animated instead of 
     * displayed in a grid.
     */
    protected boolean isAnimated() {
        return false;
    }
    
    /**
     * Returns the dimension of the generated molecules. 
     */
    protected int getViewDim() {
    	return getPlugin().getInputMolDim();
    }
    
    /**
     * Returns true if the cells in the MolsView window should be selectable, 
     * that is, a 'Select' button is shown.
     */
    protected boolean isSelectable() {
        return !isAnimated();
    }
    
    /**
     * Returns the maximum number of generated molecules/fragments displayed, 
     * depending on the display type (fused/multiple).
     */
    protected int getLimit() {
        return isFusedMultipleMoleculeDisplay() ? FUSED_LIMIT : LIMIT;
    }

    /**
     * Returns the size of the molecular view cells, depending on the display type (fused/multiple).
     */
    protected int getCellSize() {
        return isFusedMultipleMoleculeDisplay() ? FUSED_CELLSIZE : CELLSIZE;
    }

    /**
     * Non-default displays read results lazily; the cached source and count are reset so the next
     * view fetches fresh results.
     */
    public void store() throws PluginException {
        if (isDefaultDisplay()) {
            super.store();
        }
        
        docSource = null;
        maxCount = -1;
    }
    
    public void pop() {
        if (isDefaultDisplay()) {
            super.pop();
        }
    }

    public void clear() {
        if (isDefaultDisplay()) {
            super.clear();
        }
    }

    protected PluginMDocSource getLimitedResultSource() throws PluginException {
        if (docSource != null) {
            return docSource;
        }
        
        // Total count is saved before limitRecordCount so warnings and titles can still report it.
        docSource = getPlugin().getResultSource();
        maxCount = docSource.getRecordCountMax();
        docSource.limitRecordCount(getLimit());
        return docSource;
    }

    public Component getResultComponent() throws PluginException {
        if (isDefaultDisplay()) {
            return super.getResultComponent();
        }

        MDocSource ds = getLimitedResultSource();
        // Cleaning applies only to the separate-cell display; the fused display never cleans.
        if (isCleanNeeded() && !isFusedMultipleMoleculeDisplay()) {
            ds = new CleanedMDocSource(ds, getViewDim(), getCleaningOptions());
        } else if (isFusedMultipleMoleculeDisplay()) {
        	ds = new FusedMDocSource(ds, getMolFragLoader());
        }
        
        MolPanel mpan = parent instanceof MolPanel ? (MolPanel)parent : null;
        try {
        	MolsView view = new MolsView();
            view.setSize(getCellSize());
            view.setVisibleRows(2);
            view.setCols(2);
            view.setDim(getViewDim());
            if (isAnimated()) {
	        	view.setMols(getMols(ds));
                // Animation plays in one column instead of the two-column grid.
                view.setCols(1);	        
		        view.setAnimation(true);
            } else {
	            view.setCells(ds.getRecordCountMax());
            }
            ViewPanel vpan = view.createViewPanel();
            if (vpan != null && mpan != null) {
                vpan.setDebug(mpan.getDebug());
            }
            // No view panel means the source produced no molecules; getRemark reports this.
            noResultMolecules = vpan == null;

            // Without a MolPanel parent the bare view panel is returned instead of a frame.
            if (mpan == null) {
                return vpan;
            }

            MolsFrame frame = new MolsFrame();
            frame.setParent(mpan);
            frame.setTitle(getTitle());
            frame.setSize(getCellSize());
            if (isSelectable()) {
                frame.setSelectButton("Select");
            }
            frame.setSourceCell(icell);
            frame.setViewPanel(vpan);
            frame.setDocSource(ds);
            frame.build();
            return frame;
        } catch (SecurityException sex) {
            // With a MolPanel the firewall error is shown there and null is returned; otherwise it
            // is rethrown.
            if (mpan != null) {
                mpan.getErrorDisplay().firewallError(sex, null);
            } else {
                throw new PluginException(sex);
            }
            return null;
        }
    }
    
}
