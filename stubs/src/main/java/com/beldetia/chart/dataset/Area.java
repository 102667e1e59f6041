/* Stand-in for the framework's Area: a domain interval and a range interval. */
package com.beldetia.chart.dataset;

public class Area<T extends Number> {

    private Interval<T> domain;
    private Interval<T> range;

    public Area() {
    }

    public Area(Interval<T> domain, Interval<T> range) {
        this.domain = domain;
        this.range = range;
    }

    public Interval<T> getDomain() {
        return domain;
    }

    public void setDomain(Interval<T> domain) {
        this.domain = domain;
    }

    public Interval<T> getRange() {
        return range;
    }

    public void setRange(Interval<T> range) {
        this.range = range;
    }
}
