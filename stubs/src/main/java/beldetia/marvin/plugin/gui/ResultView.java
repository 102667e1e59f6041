/* Stand-in for the framework's ResultView: a plain result panel of a plugin: the molecule with its text, a text area, the chart, and a table text below, with a View menu. */
package beldetia.marvin.plugin.gui;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Filled by the setters, then laid out by {@link #build()}. The View menu has one check item per
 * menu name that shows or hides the top part (molecule and top text), and "Open Viewer", which
 * opens the molecule in a window of its own.
 */
public class ResultView extends JPanel {

    private static final String OPEN_VIEWER = "Open Viewer";

    private final String title;
    private final Component parent;
    private Molecule topMol;
    private String topMolText;
    private String[] menu;
    private Component chart;
    private String topText;
    private String bottomText;

    /**
     * @param title the result's title
     * @param parent the host panel, may be null
     */
    public ResultView(String title, Component parent) {
        super(new BorderLayout());
        this.title = title;
        this.parent = parent;
    }

    public void setTopMolViewer(Molecule mol) {
        setTopMolViewer(mol, null);
    }

    public void setTopMolViewer(Molecule mol, String text) {
        topMol = mol;
        topMolText = text;
    }

    /** Sets the menu with "Open Viewer" only. */
    public void setMenu() {
        setMenu(new String[] {OPEN_VIEWER});
    }

    public void setMenu(String[] items) {
        menu = items;
    }

    /** Sets the chart component shown in the middle. */
    public void setChart(Component chart) {
        this.chart = chart;
    }

    public void setTopTextArea(String text) {
        topText = text;
    }

    public void setBottomTextArea(String text) {
        bottomText = text;
    }

    /** Lays the parts out. */
    public void build() {
        removeAll();
        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
        if (topMol != null) {
            top.add(createMolViewer(200));
        }
        if (topText != null) {
            top.add(new JScrollPane(textArea(topText, 6)));
        }
        if (top.getComponentCount() > 0) {
            add(top, BorderLayout.NORTH);
        }
        if (chart != null) {
            add(chart, BorderLayout.CENTER);
        }
        if (bottomText != null) {
            add(new JScrollPane(textArea(bottomText, 8)), BorderLayout.SOUTH);
        }
        if (menu != null) {
            JMenu view = new JMenu("View");
            for (String item : menu) {
                if (OPEN_VIEWER.equals(item)) {
                    JMenuItem open = new JMenuItem(item);
                    open.setEnabled(topMol != null);
                    open.addActionListener(e -> openViewer());
                    view.add(open);
                } else {
                    JCheckBoxMenuItem show = new JCheckBoxMenuItem(item, true);
                    show.addActionListener(e -> {
                        top.setVisible(show.isSelected());
                        revalidate();
                    });
                    view.add(show);
                }
            }
            JMenuBar bar = new JMenuBar();
            bar.add(view);
            JPanel north = new JPanel(new BorderLayout());
            north.add(bar, BorderLayout.NORTH);
            if (top.getComponentCount() > 0) {
                remove(top);
                north.add(top, BorderLayout.CENTER);
            }
            add(north, BorderLayout.NORTH);
        }
        revalidate();
    }

    private ViewPanel createMolViewer(int size) {
        ViewPanel vp = new ViewPanel(parent, topMol.getDim(), null);
        java.util.Properties p = new java.util.Properties();
        p.setProperty("param", ":M:" + size + ":" + size);
        p.setProperty("layout", ":2:1:M:0:0:1:1:c:b:1:1:T:1:0:1:1:w:n:0:1");
        vp.setProperties(p);
        vp.setM(0, new Molecule[] {topMol});
        if (topMolText != null) {
            vp.setT(0, topMolText);
        }
        return vp;
    }

    private static JTextArea textArea(String text, int rows) {
        JTextArea area = new JTextArea(text, Math.min(rows, text.split("\n").length + 1), 40);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        area.setCaretPosition(0);
        return area;
    }

    private void openViewer() {
        JFrame f = new JFrame(title);
        f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        f.getContentPane().add(createMolViewer(450));
        f.pack();
        f.setLocationRelativeTo(this);
        f.setVisible(true);
    }
}
