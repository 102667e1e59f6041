/* Stand-in for the framework's MolsView: sets up a ViewPanel for a list of molecules, as a grid of cells or as one animated cell. */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.util.Properties;

public class MolsView {

    private int size = 200;
    private int visibleRows = 2;
    private int cols = 2;
    private int dim = 2;
    private Molecule[] mols;
    private boolean animation;
    private int cells;

    /** Sets the cell size in pixels. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setVisibleRows(int rows) {
        visibleRows = rows;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    /** Sets the molecules shown by an animation. */
    public void setMols(Molecule[] mols) {
        this.mols = mols;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /** Sets the number of (empty) cells of a grid, filled later from a document source. */
    public void setCells(int cells) {
        this.cells = cells;
    }

    /**
     * @return the view panel, or null if there is nothing to show (no cells, or an animation
     * without molecules)
     */
    public ViewPanel createViewPanel() {
        int n = animation ? (mols == null || mols.length == 0 ? 0 : 1) : cells;
        if (n <= 0) {
            return null;
        }
        Properties p = new Properties();
        p.setProperty("cols", String.valueOf(cols));
        p.setProperty("visibleCols", String.valueOf(Math.min(cols, n)));
        p.setProperty("visibleRows", String.valueOf(visibleRows));
        p.setProperty("param", ":M:" + size + ":" + size);
        p.setProperty("layout", ":2:1:M:0:0:1:1:c:b:1:1:L:1:0:1:1:c:n:0:1");
        ViewPanel vp = new ViewPanel(null, dim, p);
        vp.setCellCount(n);
        if (animation) {
            vp.setM(0, mols);
        }
        return vp;
    }
}
