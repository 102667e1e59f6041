/* Stand-in for the framework's GuidelineChartComponent: a chart shown in full with a guide frame marking an area; dragging draws a new frame and fires "area". */
package com.beldetia.chart.gui;

import com.beldetia.chart.dataset.Interval;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class GuidelineChartComponent extends ZoomableChartComponent {

    private Interval<Double> guideDomain;
    private Interval<Double> guideRange;
    private Integer dragStart;

    public GuidelineChartComponent() {
        setZoomPolicyType(ZoomPolicyType.NONE);
        setPreferredSize(new java.awt.Dimension(300, 130));
        MouseAdapter drag = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragStart = e.getButton() == MouseEvent.BUTTON1 ? e.getX() : null;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (dragStart != null && Math.abs(e.getX() - dragStart) > 3 && getOptions().isValid()) {
                    double a = getTransformer().getDomainElement(dragStart);
                    double b = getTransformer().getDomainElement(e.getX());
                    setArea(new Interval<>(Math.min(a, b), Math.max(a, b)), getOptions().getRange());
                    getPropertyChangeSupport().firePropertyChange("area", null, guideDomain);
                }
                dragStart = null;
            }
        };
        addMouseListener(drag);
    }

    /** The domain of the guide frame (the whole visible domain while no frame is set). */
    public Interval<Double> getDomain() {
        return guideDomain != null ? guideDomain : getVisibleDomain();
    }

    public Interval<Double> getRange() {
        return guideRange != null ? guideRange : getVisibleRange();
    }

    public void setArea(Interval<Double> domain, Interval<Double> range) {
        guideDomain = domain == null ? null : new Interval<>(domain.getMin(), domain.getMax());
        guideRange = range == null ? null : new Interval<>(range.getMin(), range.getMax());
        repaint();
    }

    /**
     * @param mask the mouse modifier mask under which dragging selects in this way
     */
    public void setSelectionMode(int mask, ZoomType type) {
        if (mask == 0) {
            setType(type);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (guideDomain != null && getOptions().isValid()) {
            Rectangle plot = getPlotRectangle();
            int a = (int) getTransformer().getHorizontalPixel(guideDomain.getMin());
            int b = (int) getTransformer().getHorizontalPixel(guideDomain.getMax());
            g.setColor(new Color(0, 0, 255, 40));
            g.fillRect(Math.min(a, b), plot.y, Math.abs(b - a), plot.height);
            g.setColor(Color.blue);
            g.drawRect(Math.min(a, b), plot.y, Math.abs(b - a), plot.height);
        }
    }
}
