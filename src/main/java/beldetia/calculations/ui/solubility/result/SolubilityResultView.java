/*
 * Lays out a solubility result: the molecule viewer above an info pane on the left, the pH chart
 * on the right and a status bar below. Each part is created lazily by its getter and wired to its
 * listener on creation; the constructor builds them all through getMainSplitPane and getStatusBar.
 * setSolubility stores the result and pushes it to the chart, the info pane and the molecule
 * viewer, and exportPDF later reads that stored result. Chart mouse moves become coordinate text
 * in the status bar, and molecule update events are re-fired from this view.
 */
package beldetia.calculations.ui.solubility.result;

import beldetia.calculations.ui.TextStatusBar;
import beldetia.calculations.ui.solubility.SolubilityPredictionSettings;
import beldetia.calculations.ui.solubility.SolubilityReporter;

import com.lowagie.text.Rectangle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SolubilityResultView extends JPanel {

    /**
     * Two decimals with digit grouping, so 1234.5 prints as 1,234.50 and 0.5 as 0.50.
     */
    public static final DecimalFormat formatter = new DecimalFormat("#,##0.00");

    private final SolubilityPredictionSettings settings;

    private SolubilityMoleculeViewer moleculeViewer;
    private JSplitPane mainSplitPane;
    private SolubilityChartComponent chart;
    private SolubilityInfoPane infoArea;
    private TextStatusBar statusBar;
    private JSplitPane moleculePane;

    private SolubilityResult result;

    public SolubilityResultView(SolubilityPredictionSettings settings) {
        super();
        this.settings = settings;
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(400, 300));
        add(getMainSplitPane(), BorderLayout.CENTER);
        add(getStatusBar(), BorderLayout.SOUTH);
    }

    private TextStatusBar getStatusBar() {
        if (statusBar == null) {            
            statusBar = new TextStatusBar(new int[] { 10, 20, 5, -1, 10 });
        }        
        return statusBar;
    }

    public SolubilityMoleculeViewer getMoleculeViewer() {
        if (moleculeViewer == null) {
            moleculeViewer = new SolubilityMoleculeViewer();
            // Relays the molecule viewer's update events, which in turn relay UpdatePanel's.
            // Listeners on this view therefore receive both Update clicks and checkbox toggles.
            moleculeViewer.addPropertyChangeListener(evt -> {
                if(evt.getPropertyName().equals(UpdatePanel.PROPERTY_KEY_MOLECULE_UPDATE)) {
                    firePropertyChange(UpdatePanel.PROPERTY_KEY_MOLECULE_UPDATE, false, true);
                }
            });
        }
        return moleculeViewer;
    }

    private JSplitPane getMainSplitPane() {
        if (mainSplitPane == null) {
            getChart().setPreferredSize(new Dimension(700, 300));
            mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, getMoleculePane(), getChart());
            // A resize weight of 0.3 gives 30 percent of any change in width to the molecule side:
            // widening by 100 pixels adds 30 to it and 70 to the chart.
            mainSplitPane.setResizeWeight(0.3);
            mainSplitPane.setDoubleBuffered(true);
            mainSplitPane.setContinuousLayout(true);
        }
        return mainSplitPane;
    }

    private JSplitPane getMoleculePane() {
        if (moleculePane == null) {
            getMoleculeViewer().setPreferredSize(new Dimension(300, 300));
            moleculePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, getMoleculeViewer(), getInfoArea());
            // A weight of 0.5 splits extra height evenly between the molecule viewer and the info
            // pane.
            moleculePane.setResizeWeight(0.5);
            moleculePane.setDoubleBuffered(true);
            moleculePane.setContinuousLayout(true);
        }
        return moleculePane;
    }

    private SolubilityInfoPane getInfoArea() {
        if (infoArea == null) {
            infoArea = new SolubilityInfoPane(settings);
        }
        return infoArea;
    }

    private SolubilityChartComponent getChart() {
        if (chart == null) {
            chart = new SolubilityChartComponent(settings);
            chart.addPropertyChangeListener(evt -> {
                // Turns a pointer location into text. For example, x 7 and y -2.5 give "X = 7.00;
                // Y = -2.50 " followed by the unit text, which is placed in status bar slot 3.
                if(SolubilityChartComponent.PROPERTY_KEY_MOUSE_LOCATION.equals(evt.getPropertyName())) {
                    Point2D.Double point =  (Point2D.Double) evt.getNewValue();
                    StringBuilder builder = new StringBuilder("X = ");
                    builder.append(formatter.format(point.getX()));
                    builder.append("; Y = ");
                    builder.append(formatter.format(point.getY()));
                    builder.append(" ");
                    builder.append(settings.getUnit().toString());
                    getStatusBar().setComponentAt(3, builder.toString());
                }
            });
        }
        return chart;
    }

    public void exportPDF(String absolutePath, Rectangle reportPageSize, boolean keepSettingsInReport) {    
        SolubilityReporter reporter = null;
        // When keepSettingsInReport is false, the reporter gets only the stored result. Otherwise
        // it also gets the molecule viewer and the chart snapshot to draw. The result is whatever
        // setSolubility last stored, or null before its first call.
        if(!keepSettingsInReport) {
            reporter = new SolubilityReporter(result, reportPageSize, settings);
        } else {
            reporter = new SolubilityReporter(getMoleculeViewer(), getChart().getDisplay(), result, reportPageSize, settings);
        }
        try {
            reporter.report(absolutePath, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSolubility(SolubilityResult solubilityResult) {
        // The result is stored before the views are updated, so a later exportPDF uses it. A null
        // argument cannot get past the getMolecule call.
        this.result = solubilityResult;
        getChart().setSolubility(solubilityResult);
        getInfoArea().setSolubility(solubilityResult);
        getMoleculeViewer().setMolecule(solubilityResult.getMolecule());
        repaint();
    }
}
