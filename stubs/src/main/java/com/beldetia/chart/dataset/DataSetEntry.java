/* Stand-in for the framework's DataSetEntry: one point of a data set (location, value) with attached data. */
package com.beldetia.chart.dataset;

public class DataSetEntry<T> {

    private double location;
    private double value;
    private T data;

    public DataSetEntry() {
    }

    public DataSetEntry(double location, double value, T data) {
        this.location = location;
        this.value = value;
        this.data = data;
    }

    public double getLocation() {
        return location;
    }

    public void setLocation(double location) {
        this.location = location;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public T getData() {
        return data;
    }
}
