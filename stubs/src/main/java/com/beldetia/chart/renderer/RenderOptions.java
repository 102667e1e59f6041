/* Stand-in for the framework's RenderOptions: the colours, legend flag and visible area of a chart component. */
package com.beldetia.chart.renderer;

import com.beldetia.chart.dataset.Interval;

import java.awt.Color;

public class RenderOptions {

    private Color highlightColor = Color.orange;
    private Color selectionColor = Color.blue;
    private Color gridlineColor = Color.lightGray;
    private boolean displayLegend;
    private Interval<Double> domain;
    private Interval<Double> range;

    public Color getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(Color c) {
        highlightColor = c;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(Color c) {
        selectionColor = c;
    }

    public Color getGridlineColor() {
        return gridlineColor;
    }

    public void setGridlineColor(Color c) {
        gridlineColor = c;
    }

    public boolean isDisplayLegend() {
        return displayLegend;
    }

    public void setDisplayLegend(boolean display) {
        displayLegend = display;
    }

    /** True once a visible area of non-zero size is set. */
    public boolean isValid() {
        return domain != null && range != null && domain.getMax() > domain.getMin() && range.getMax() > range.getMin();
    }

    public Interval<Double> getDomain() {
        return domain;
    }

    public Interval<Double> getRange() {
        return range;
    }

    public void setArea(Interval<Double> domain, Interval<Double> range) {
        this.domain = domain;
        this.range = range;
    }
}
