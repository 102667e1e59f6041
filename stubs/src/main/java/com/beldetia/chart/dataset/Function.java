/* Stand-in for the framework's Function: a data source given by a value at every location. */
package com.beldetia.chart.dataset;

public interface Function extends DataSource<Double> {

    double getValueAt(double location);
}
