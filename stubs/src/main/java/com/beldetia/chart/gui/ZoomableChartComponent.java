/* Stand-in for the framework's ZoomableChartComponent: a plain Swing plot of a chart's entries in a visible area, with axes, gridlines, selection/highlight overlays, zooming by buttons or the mouse policy, and "selection"/"highlight" events for clicks and pointer moves. */
package com.beldetia.chart.gui;

import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSource;
import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.gui.mousepolicy.ZoomMousePolicy;
import com.beldetia.chart.model.Chart;
import com.beldetia.chart.model.ChartEntry;
import com.beldetia.chart.model.Transformer;
import com.beldetia.chart.renderer.RenderOptions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ZoomableChartComponent extends JComponent {

    /** NONE: the mouse does not zoom; DEFAULT: wheel zooms, drag pans. */
    public enum ZoomPolicyType {
        NONE, DEFAULT
    }

    /** A set of zoom directions as a bit mask: 1 horizontal, 2 vertical, 4 range (keep the domain). */
    public static class ZoomType {
        public static final ZoomType HORIZONTAL = new ZoomType(1);
        public static final ZoomType VERTICAL = new ZoomType(2);
        public static final ZoomType RANGE = new ZoomType(4);

        private final int mask;

        public ZoomType(int mask) {
            this.mask = mask;
        }

        boolean has(ZoomType other) {
            return (mask & other.mask) != 0;
        }
    }

    private static final int LEFT = 60, RIGHT = 15, TOP = 15, BOTTOM = 40;

    private final RenderOptions options = new RenderOptions();
    private final Transformer transformer = new Transformer();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private Chart chart;
    private Interval<Double> constantRange;
    private double minimumDomain;
    private double minimumRange;
    private ZoomMousePolicy mousePolicy;
    private boolean highlightEnabled;
    private DecimalFormat xFormat = new DecimalFormat("0.##");
    private DecimalFormat yFormat = new DecimalFormat("0.##");
    private ZoomType type = ZoomType.HORIZONTAL;
    private List<DataSource<?>> selectionSources;
    private List<Area<Double>> selectionAreas;
    private DataSource<?> highlightSource;
    private List<Area<Double>> highlightAreas;

    public ZoomableChartComponent() {
        setBackground(Color.white);
        setZoomPolicyType(ZoomPolicyType.DEFAULT);
        MouseAdapter clicks = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && options.isValid()) {
                    support.firePropertyChange("selection", null, areasAt(e.getX()));
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (highlightEnabled && options.isValid()) {
                    support.firePropertyChange("highlight", null, areasAt(e.getX()));
                }
            }
        };
        addMouseListener(clicks);
        addMouseMotionListener(clicks);
    }

    /** The areas a pointer at this pixel column points at: the first entry's selection model decides, else the column itself. */
    private List<Area<Double>> areasAt(int px) {
        double a = transformer.getDomainElement(px - 3);
        double b = transformer.getDomainElement(px + 3);
        Interval<Double> clicked = new Interval<>(Math.min(a, b), Math.max(a, b));
        if (chart != null && !chart.getEntries().isEmpty() && chart.getEntries().get(0).getSource().getSelectionModel() != null) {
            return chart.getEntries().get(0).getSource().getSelectionModel().select(clicked);
        }
        List<Area<Double>> result = new ArrayList<>();
        result.add(new Area<>(clicked, options.getRange()));
        return result;
    }

    public RenderOptions getOptions() {
        return options;
    }

    public Transformer getTransformer() {
        return transformer;
    }

    /** Fires "domain" and "range" when the visible area changes, "selection" and "highlight" for clicks and pointer moves. */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return support;
    }

    /** A range kept as extra room (fractions of the chart's range) below and above the data. */
    public void setConstantRange(Interval<Double> range) {
        constantRange = range;
    }

    public void setMinimumDomain(double d) {
        minimumDomain = d;
    }

    public void setMinimumRange(double r) {
        minimumRange = r;
    }

    public void setZoomPolicyType(ZoomPolicyType policy) {
        setMousePolicy(policy == ZoomPolicyType.DEFAULT ? new ZoomMousePolicy(this) : null);
    }

    public void setMousePolicy(ZoomMousePolicy policy) {
        if (mousePolicy != null) {
            removeMouseListener(mousePolicy);
            removeMouseMotionListener(mousePolicy);
            removeMouseWheelListener(mousePolicy);
        }
        mousePolicy = policy;
        if (policy != null) {
            addMouseListener(policy);
            addMouseMotionListener(policy);
            addMouseWheelListener(policy);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /** Decimal places of the tick labels of the x and y axes. */
    public void setDecimalCount(int x, int y) {
        xFormat = new DecimalFormat(x > 0 ? "0." + "#".repeat(x) : "0");
        yFormat = new DecimalFormat(y > 0 ? "0." + "#".repeat(y) : "0");
    }

    public Chart getChart() {
        return chart;
    }

    /** Shows the chart in full. */
    public void setChart(Chart chart) {
        this.chart = chart;
        Interval<Double> domain = chart.getDomain();
        Interval<Double> range = chart.getRange();
        if (range != null && constantRange != null) {
            double h = range.getMax() - range.getMin();
            range = new Interval<>(range.getMin() - constantRange.getMin() * h, range.getMax() + constantRange.getMax() * h);
        }
        setVisibleArea(domain, range);
    }

    public void setVisibleArea(Interval<Double> domain, Interval<Double> range) {
        Interval<Double> oldDomain = options.getDomain();
        Interval<Double> oldRange = options.getRange();
        if (domain != null && domain.getMax() - domain.getMin() < minimumDomain) {
            double c = (domain.getMax() + domain.getMin()) / 2;
            domain = new Interval<>(c - minimumDomain / 2, c + minimumDomain / 2);
        }
        if (range != null && range.getMax() - range.getMin() < minimumRange) {
            range = new Interval<>(range.getMin(), range.getMin() + minimumRange);
        }
        options.setArea(domain == null ? null : new Interval<>(domain.getMin(), domain.getMax()),
                range == null ? null : new Interval<>(range.getMin(), range.getMax()));
        support.firePropertyChange("domain", oldDomain, options.getDomain());
        support.firePropertyChange("range", oldRange, options.getRange());
        repaint();
    }

    public Interval<Double> getVisibleDomain() {
        Interval<Double> d = options.getDomain();
        return d == null ? null : new Interval<>(d.getMin(), d.getMax());
    }

    public Interval<Double> getVisibleRange() {
        Interval<Double> r = options.getRange();
        return r == null ? null : new Interval<>(r.getMin(), r.getMax());
    }

    public void setSelection(List<DataSource<?>> sources, List<Area<Double>> areas) {
        selectionSources = sources;
        selectionAreas = areas;
        repaint();
    }

    public void setHighlight(DataSource<?> source, List<Area<Double>> areas) {
        highlightSource = source;
        highlightAreas = areas;
        repaint();
    }

    public void setType(ZoomType type) {
        this.type = type;
    }

    public ZoomType getType() {
        return type;
    }

    public void zoomIn(ZoomType direction) {
        zoom(direction, 0.8);
    }

    public void zoomOut(ZoomType direction) {
        zoom(direction, 1.25);
    }

    private void zoom(ZoomType direction, double factor) {
        if (!options.isValid() || chart == null) {
            return;
        }
        Interval<Double> d = getVisibleDomain();
        Interval<Double> r = getVisibleRange();
        if (direction.has(ZoomType.HORIZONTAL)) {
            double c = (d.getMin() + d.getMax()) / 2, h = (d.getMax() - d.getMin()) * factor / 2;
            Interval<Double> full = chart.getDomain();
            d = new Interval<>(Math.max(full.getMin(), c - h), Math.min(full.getMax(), c + h));
        }
        if (direction.has(ZoomType.VERTICAL)) {
            r = new Interval<>(r.getMin(), r.getMin() + (r.getMax() - r.getMin()) * factor);
        }
        setVisibleArea(d, r);
    }

    /** The pixel rectangle the data are drawn into. */
    protected Rectangle getPlotRectangle() {
        return new Rectangle(LEFT, TOP, Math.max(1, getWidth() - LEFT - RIGHT), Math.max(1, getHeight() - TOP - BOTTOM));
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        Rectangle plot = getPlotRectangle();
        g.setColor(Color.black);
        g.drawRect(plot.x, plot.y, plot.width, plot.height);
        if (chart == null || !options.isValid()) {
            g.dispose();
            return;
        }
        transformer.setView(options.getDomain(), options.getRange(), plot);
        paintAxes(g, plot);
        Graphics2D clip = (Graphics2D) g.create();
        clip.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
        Area<Double> visible = new Area<>(options.getDomain(), options.getRange());
        for (ChartEntry e : chart.getEntries()) {
            clip.setColor(e.getColor());
            paintSource(clip, e.getSource(), visible);
        }
        if (highlightSource != null && highlightAreas != null) {
            clip.setColor(options.getHighlightColor());
            for (Area<Double> a : highlightAreas) {
                paintSource(clip, highlightSource, a);
            }
        }
        if (selectionSources != null && selectionAreas != null) {
            clip.setColor(options.getSelectionColor());
            for (DataSource<?> s : selectionSources) {
                for (Area<Double> a : selectionAreas) {
                    paintSource(clip, s, a);
                }
            }
        }
        clip.dispose();
        if (options.isDisplayLegend()) {
            int y = plot.y + 15;
            int w = 0;
            for (ChartEntry e : chart.getEntries()) {
                w = Math.max(w, e.getName() == null ? 0 : g.getFontMetrics().stringWidth(e.getName()));
            }
            for (ChartEntry e : chart.getEntries()) {
                if (e.getName() != null) {
                    g.setColor(e.getColor());
                    g.fillRect(plot.x + plot.width - w - 25, y - 8, 10, 10);
                    g.setColor(Color.black);
                    g.drawString(e.getName(), plot.x + plot.width - w - 10, y + 1);
                    y += 15;
                }
            }
        }
        g.dispose();
    }

    private void paintSource(Graphics2D g, DataSource<?> source, Area<Double> area) {
        Interval<Double> d = area.getDomain() != null ? area.getDomain() : options.getDomain();
        Area<Double> within = new Area<>(new Interval<>(Math.max(d.getMin(), options.getDomain().getMin()),
                Math.min(d.getMax(), options.getDomain().getMax())), options.getRange());
        if (within.getDomain().getMax() < within.getDomain().getMin()) {
            return;
        }
        double sampling = (options.getDomain().getMax() - options.getDomain().getMin()) / getPlotRectangle().width;
        DataSet<?> set = source.getDataSet(sampling, within);
        set.getRenderer().render(g, set, transformer);
    }

    private void paintAxes(Graphics2D g, Rectangle plot) {
        Interval<Double> d = options.getDomain();
        Interval<Double> r = options.getRange();
        double xs = step(d.getMax() - d.getMin());
        for (double x = Math.ceil(d.getMin() / xs) * xs; x <= d.getMax(); x += xs) {
            int px = (int) transformer.getHorizontalPixel(x);
            g.setColor(options.getGridlineColor());
            g.drawLine(px, plot.y, px, plot.y + plot.height);
            g.setColor(Color.black);
            String s = xFormat.format(x);
            g.drawString(s, px - g.getFontMetrics().stringWidth(s) / 2, plot.y + plot.height + 15);
        }
        double ys = step(r.getMax() - r.getMin());
        for (double y = Math.ceil(r.getMin() / ys) * ys; y <= r.getMax(); y += ys) {
            int py = (int) transformer.getVerticalPixel(y);
            g.setColor(options.getGridlineColor());
            g.drawLine(plot.x, py, plot.x + plot.width, py);
            g.setColor(Color.black);
            String s = yFormat.format(y);
            g.drawString(s, plot.x - 5 - g.getFontMetrics().stringWidth(s), py + 5);
        }
        g.setColor(Color.black);
        // axis names may be HTML: their text is shown
        g.drawString(chart.getAxisXName().replaceAll("<[^>]*>", ""), plot.x + plot.width / 2, plot.y + plot.height + 32);
        g.drawString(chart.getAxisYName().replaceAll("<[^>]*>", ""), 2, plot.y + 10);
    }

    /** A round tick step giving about 5 to 10 ticks over the width. */
    private static double step(double width) {
        double raw = width / 8;
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        double m = raw / pow;
        return (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * pow;
    }
}
