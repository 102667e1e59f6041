/* Stand-in for the framework's Transformer: maps chart coordinates to pixels of the plot rectangle and back. */
package com.beldetia.chart.model;

import com.beldetia.chart.dataset.Interval;

import java.awt.Rectangle;

public class Transformer {

    private boolean reverseDomain;
    private Interval<Double> domain = new Interval<>(0.0, 1.0);
    private Interval<Double> range = new Interval<>(0.0, 1.0);
    private Rectangle plot = new Rectangle(0, 0, 1, 1);

    /** Sets the visible area and the pixel rectangle it is drawn into. */
    public void setView(Interval<Double> domain, Interval<Double> range, Rectangle plot) {
        this.domain = domain;
        this.range = range;
        this.plot = plot;
    }

    public boolean isReverseDomain() {
        return reverseDomain;
    }

    public void setReverseDomain(boolean reverse) {
        reverseDomain = reverse;
    }

    /** Pixels per domain unit. */
    public double getHorizontalRatio() {
        double w = domain.getMax() - domain.getMin();
        return w == 0 ? 1 : plot.width / w;
    }

    private double verticalRatio() {
        double h = range.getMax() - range.getMin();
        return h == 0 ? 1 : plot.height / h;
    }

    public double getHorizontalPixel(double x) {
        double offset = (x - domain.getMin()) * getHorizontalRatio();
        return reverseDomain ? plot.x + plot.width - offset : plot.x + offset;
    }

    public double getVerticalPixel(double y) {
        return plot.y + plot.height - (y - range.getMin()) * verticalRatio();
    }

    public double getDomainElement(int px) {
        double offset = reverseDomain ? plot.x + plot.width - px : px - plot.x;
        return domain.getMin() + offset / getHorizontalRatio();
    }

    public double getRangeElement(int py) {
        return range.getMin() + (plot.y + plot.height - py) / verticalRatio();
    }
}
