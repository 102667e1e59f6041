/* Stand-in for the framework's Chart: a list of chart entries with axis names; its domain and range cover all entries. */
package com.beldetia.chart.model;

import com.beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Chart {

    private final List<ChartEntry> entries = new ArrayList<>();
    private String axisXName = "";
    private String axisYName = "";

    public void add(ChartEntry entry) {
        entries.add(entry);
    }

    public List<ChartEntry> getEntries() {
        return entries;
    }

    public void setAxisXName(String name) {
        axisXName = name;
    }

    public String getAxisXName() {
        return axisXName;
    }

    public void setAxisYName(String name) {
        axisYName = name;
    }

    public String getAxisYName() {
        return axisYName;
    }

    /** The union of the entries' domains (a new interval), null for no entries. */
    public Interval<Double> getDomain() {
        return union(e -> e.getSource().getDomain());
    }

    /** The union of the entries' ranges (a new interval), null for no entries. */
    public Interval<Double> getRange() {
        return union(e -> e.getSource().getRange());
    }

    private Interval<Double> union(Function<ChartEntry, Interval<Double>> part) {
        Interval<Double> result = null;
        for (ChartEntry e : entries) {
            Interval<Double> i = part.apply(e);
            if (i == null) {
                continue;
            }
            if (result == null) {
                result = new Interval<>(i.getMin(), i.getMax());
            } else {
                result.append(i);
            }
        }
        return result;
    }
}
