/* Stand-in for the framework's ChartEntry: one data source of a chart with its colour and legend name. */
package com.beldetia.chart.model;

import com.beldetia.chart.dataset.DataSource;

import java.awt.Color;

public class ChartEntry {

    private final DataSource<?> source;
    private final Color color;
    private String name;

    /**
     * @param fill whether the area under the curve is filled (the plain chart draws lines only)
     */
    public ChartEntry(DataSource<?> source, boolean fill, Color color) {
        this.source = source;
        this.color = color;
    }

    public DataSource<?> getSource() {
        return source;
    }

    public Color getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
