/*
 * Wraps a zoomable chart that plots one solubility result against pH and reports where the pointer
 * is in chart units. The chart is built once, lazily, in getChart. The constructor calls getChart,
 * so the chart field is set for the panel's lifetime. Mouse moves fire PROPERTY_KEY_MOUSE_LOCATION
 * events to this panel's listeners. A right press opens a menu that copies a snapshot of the chart
 * to the clipboard, and getDisplay hands out the same snapshot for other code to draw.
 */
package beldetia.calculations.ui.solubility.result;

import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.solubility.SolubilityPredictionSettings;
import beldetia.calculations.ui.solubility.SolubilityUtility;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;

import com.beldetia.chart.gui.ZoomableChartComponent;
import com.beldetia.chart.model.Chart;
import com.beldetia.chart.model.ChartEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class SolubilityChartComponent extends JPanel {

    /**
     * Name of the events fired on mouse moves; the new value is a Point2D.Double whose x comes
     * from getDomainElement and whose y comes from getRangeElement.
     */
    public static final String PROPERTY_KEY_MOUSE_LOCATION = "mouseLocation";

    private ZoomableChartComponent chart;

    private final SolubilityPredictionSettings settings;

    public SolubilityChartComponent(SolubilityPredictionSettings settings) {
        super(new BorderLayout());
        this.settings = settings;
        this.add(getChart(), BorderLayout.CENTER);
    }

    private ZoomableChartComponent getChart() {
        if (chart == null) {
            chart = new ZoomableChartComponent();
            chart.setDoubleBuffered(true);
            chart.setMinimumSize(new Dimension(200, 200));
            chart.setZoomPolicyType(ZoomableChartComponent.ZoomPolicyType.DEFAULT);
            chart.getOptions().setGridlineColor(new Color(220, 220, 220));
            chart.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent event) {
                    // The pixel position is converted only when the chart options report valid, so
                    // no event fires otherwise. The old value is null, so each move fires even
                    // when the point repeats.
                    if(chart.getOptions().isValid()) {
                        firePropertyChange(PROPERTY_KEY_MOUSE_LOCATION, null, new Point2D.Double(getChart().getTransformer().getDomainElement(event.getPoint().x), getChart().getTransformer().getRangeElement(event.getPoint().y)));
                    }
                }
            });            
            chart.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent evt) {
                    // A fresh popup menu is built on each BUTTON3 press and shown at the press
                    // point.
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        getPopUpMenu(chart).show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });            
        }
        return chart;
    }

    /**
     * Each call replaces the whole chart model with one red series from the given result, so no
     * earlier series is kept. The Y axis title uses the unit in settings at call time.
     */
    public void setSolubility(SolubilityResult solubilityResult) {
        Chart chart = new Chart();
        chart.add(new ChartEntry(SolubilityUtility.createSource(solubilityResult), false, Color.red));
        chart.setAxisXName("pH");
        chart.setAxisYName(settings.getUnit().toString());
        getChart().setChart(chart);
        getChart().repaint();
    }
    
    /**
     * Renders the component off screen at its current size. The component must have a nonzero
     * width and height, since BufferedImage rejects sizes of zero or less.
     */
    private BufferedImage getImage(final JComponent component) {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        return image;
    }

    @SuppressWarnings("serial")
    private JPopupMenu getPopUpMenu(final JComponent target) {
        JPopupMenu menu = new JPopupMenu("Menu");

        Action copyAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ClipboardHandler.putImageToClipboard(getImage(target));
            }
        };

        copyAction.putValue(Action.NAME, "Copy to clipboard");

        menu.add(new JMenuItem(copyAction));
        
        return menu;
    }
    
    public Drawable getDisplay() {
        // The lambda reads the chart field only when getImage runs, so each call snapshots the
        // chart as it is shown at that moment.
        return (() -> SolubilityChartComponent.this.getImage(chart));
    }
}
