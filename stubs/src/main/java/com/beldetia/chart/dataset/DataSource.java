/* Stand-in for the framework's DataSource: something a chart can sample into a data set over an area; domain and range are those of the area unless an implementation keeps its own. */
package com.beldetia.chart.dataset;

import com.beldetia.chart.model.SelectionModel;

import java.util.Map;

public interface DataSource<T> {

    default Interval<Double> getDomain() {
        return getArea().getDomain();
    }

    default void setDomain(Interval<Double> domain) {
        getArea().setDomain(domain);
    }

    default Interval<Double> getRange() {
        return getArea().getRange();
    }

    default void setRange(Interval<Double> range) {
        getArea().setRange(range);
    }

    Area<Double> getArea();

    /**
     * @param samplingDistance the domain distance of neighbouring samples
     * @param area the visible area
     */
    DataSet<T> getDataSet(double samplingDistance, Area<Double> area);

    SelectionModel<T> getSelectionModel();

    Map<String, Object> getRenderingProperties();
}
