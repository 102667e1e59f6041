/* Stand-in for the framework's DataSet: a list of points with its bounds, value type and renderer. */
package com.beldetia.chart.dataset;

import com.beldetia.chart.renderer.DataSetRenderer;

import java.util.List;
import java.util.Map;

public interface DataSet<T> extends List<DataSetEntry<T>> {

    /** LINE: a polyline through the points; LINEPEAKS: a vertical line from zero to each point. */
    enum ValueType {
        LINE, LINEPEAKS
    }

    Interval<Double> getDomain();

    void setDomain(Interval<Double> domain);

    Interval<Double> getRange();

    void setRange(Interval<Double> range);

    ValueType getValueType();

    Map<String, Object> getRenderingProperties();

    DataSetRenderer getRenderer();

    DataSet<T> createEmptySet();
}
