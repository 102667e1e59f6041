/* Stand-in for the framework's ViewPanel: a plain grid of viewer cells, each showing its molecule (CDK's depiction, through MolPrinter) with its label or text; a cell given several molecules shows them one after the other. */
package beldetia.marvin.view.swing;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Cells are laid out in "cols" columns; "visibleRows" and "visibleCols" rows and columns are
 * visible, the rest is scrolled. The "param" property gives the molecule size (":M:w:h..."), the
 * "layout" property whether the label/text row is above (row 0) or below the molecule, "molbg" the
 * cells' background. Editing and detaching, which the plain viewer lacks, are only recorded.
 */
public class ViewPanel extends JPanel {

    private final int dim;
    private final List<Cell> cells = new ArrayList<>();
    private final JPanel grid = new JPanel();
    private final JScrollPane scroll = new JScrollPane(grid);
    private int cols = 1;
    private int visibleRows = -1;
    private int visibleCols = -1;
    private int cellWidth = 200;
    private int cellHeight = 200;
    private boolean textAbove = true;
    private Color molbg = Color.white;
    private int borderWidth = 1;
    private int editable;
    private boolean detachable;
    private int debug;
    private int selected = -1;

    /**
     * @param parent not used by the plain viewer
     * @param dim dimension of the molecules shown (2 or 3)
     * @param params view properties (see {@link #setProperties(Properties)}), may be null
     */
    public ViewPanel(Component parent, int dim, Properties params) {
        super(new BorderLayout());
        this.dim = dim;
        add(scroll, BorderLayout.CENTER);
        if (params != null) {
            setProperties(params);
        }
    }

    public void setProperties(Properties p) {
        cols = intProp(p, "cols", cols);
        visibleRows = intProp(p, "visibleRows", visibleRows);
        visibleCols = intProp(p, "visibleCols", visibleCols);
        String param = p.getProperty("param");
        if (param != null) {
            String[] t = param.split(":");
            for (int i = 0; i + 2 < t.length; i++) {
                if ("M".equals(t[i])) {
                    cellWidth = Integer.parseInt(t[i + 1]);
                    cellHeight = Integer.parseInt(t[i + 2]);
                }
            }
        }
        String layout = p.getProperty("layout");
        if (layout != null) {
            String[] t = layout.split(":");
            for (int i = 0; i + 1 < t.length; i++) {
                if ("L".equals(t[i]) || "T".equals(t[i])) {
                    textAbove = "0".equals(t[i + 1]);
                }
            }
        }
        String bg = p.getProperty("molbg");
        if (bg != null) {
            molbg = Color.decode(bg);
        }
        cells.forEach(Cell::update);
        relayout();
    }

    public void setBorderWidth(int w) {
        borderWidth = w;
        cells.forEach(Cell::update);
        relayout();
    }

    public void setMolbg(Color c) {
        molbg = c;
        cells.forEach(Cell::update);
        relayout();
    }

    public void setEditable(int e) {
        editable = e;
    }

    public void setDetachable(boolean d) {
        detachable = d;
    }

    public void setDebug(int d) {
        debug = d;
    }

    /** Sets the label of cell i. */
    public void setL(int i, String label) {
        cell(i).label = label;
        cell(i).update();
        relayout();
    }

    /** Sets the text of cell i (HTML if it starts with "&lt;html&gt;"). */
    public void setT(int i, String text) {
        cell(i).text = text;
        cell(i).update();
        relayout();
    }

    /** Sets the molecules of cell i. */
    public void setM(int i, Molecule[] mols) {
        cell(i).mols = mols;
        cell(i).update();
        relayout();
    }

    /** @return the molecules of cell i, null if it has none */
    public Molecule[] getM(int i) {
        return i < cells.size() ? cells.get(i).mols : null;
    }

    /** @return the number of cells */
    public int getCellCount() {
        return cells.size();
    }

    /** Makes room for n cells. */
    public void setCellCount(int n) {
        while (cells.size() < n) {
            Cell c = new Cell(cells.size());
            cells.add(c);
            grid.add(c.panel);
        }
        relayout();
    }

    /** @return the cell last clicked, -1 if none */
    public int getSelectedIndex() {
        return selected;
    }

    public int getDim() {
        return dim;
    }

    private Cell cell(int i) {
        setCellCount(i + 1);
        return cells.get(i);
    }

    private static int intProp(Properties p, String key, int def) {
        String v = p.getProperty(key);
        return v == null ? def : Integer.parseInt(v.trim());
    }

    private void relayout() {
        grid.setLayout(new GridLayout(0, Math.max(1, cols), 2, 2));
        grid.setBackground(getBackground());
        Dimension cell = new Dimension(cellWidth, cellHeight);
        for (Component c : grid.getComponents()) {
            cell.width = Math.max(cell.width, c.getPreferredSize().width);
            cell.height = Math.max(cell.height, c.getPreferredSize().height);
        }
        int rows = (cells.size() + cols - 1) / Math.max(1, cols);
        int vr = visibleRows > 0 ? Math.min(visibleRows, Math.max(rows, 1)) : Math.max(rows, 1);
        int vc = visibleCols > 0 ? visibleCols : cols;
        scroll.getViewport().setPreferredSize(new Dimension(vc * (cell.width + 2), vr * (cell.height + 2)));
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        revalidate();
        repaint();
    }

    /** One cell: its molecules, label and text. */
    private final class Cell {
        final int index;
        final JPanel panel = new JPanel(new BorderLayout());
        Molecule[] mols;
        String label;
        String text;

        Cell(int index) {
            this.index = index;
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int old = selected;
                    selected = Cell.this.index;
                    if (old >= 0 && old < cells.size()) {
                        cells.get(old).update();
                    }
                    update();
                }
            });
            update();
        }

        void update() {
            panel.removeAll();
            panel.setBackground(molbg);
            panel.setBorder(BorderFactory.createLineBorder(index == selected ? Color.blue : Color.gray, borderWidth));
            MolView view = new MolView(mols);
            view.setPreferredSize(new Dimension(cellWidth, cellHeight));
            panel.add(view, BorderLayout.CENTER);
            String t = text != null ? text : label;
            if (t != null) {
                JLabel l = new JLabel(t.startsWith("<html>") ? t
                        : "<html><div style='width:" + (cellWidth - 10) + "px'>"
                        + t.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</div></html>");
                l.setHorizontalAlignment(SwingConstants.CENTER);
                l.setForeground(Color.black.equals(molbg) ? Color.white : Color.black);
                panel.add(l, textAbove ? BorderLayout.NORTH : BorderLayout.SOUTH);
            }
            panel.revalidate();
            panel.repaint();
        }
    }

    /** Draws a molecule; several molecules are shown one after the other, five a second. */
    private final class MolView extends JComponent {
        private final Molecule[] mols;
        private int frame;
        private final Timer timer;

        MolView(Molecule[] mols) {
            this.mols = mols;
            timer = new Timer(200, e -> {
                frame = (frame + 1) % this.mols.length;
                repaint();
            });
        }

        @Override
        public void addNotify() {
            super.addNotify();
            if (mols != null && mols.length > 1) {
                timer.start();
            }
        }

        @Override
        public void removeNotify() {
            timer.stop();
            super.removeNotify();
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (mols == null || mols.length == 0 || mols[frame] == null) {
                return;
            }
            MolPrinter printer = new MolPrinter();
            printer.setBackgroundColor(molbg);
            printer.setMol(mols[frame]);
            printer.paint(g, new Rectangle(0, 0, getWidth(), getHeight()));
        }
    }
}
