/* Stand-in for the framework's DataSource: something a chart can sample into a data set over an area. */
package com.beldetia.chart.dataset;

import com.beldetia.chart.model.SelectionModel;

import java.util.Map;

public interface DataSource<T> {

    Interval<Double> getDomain();

    void setDomain(Interval<Double> domain);

    Interval<Double> getRange();

    void setRange(Interval<Double> range);

    Area<Double> getArea();

    /**
     * @param samplingDistance the domain distance of neighbouring samples
     * @param area the visible area
     */
    DataSet<T> getDataSet(double samplingDistance, Area<Double> area);

    SelectionModel<T> getSelectionModel();

    Map<String, Object> getRenderingProperties();
}
