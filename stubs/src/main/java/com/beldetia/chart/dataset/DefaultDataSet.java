/* Stand-in for the framework's DefaultDataSet: an array list of points; bounds default to those of the points; drawn by a LineRenderer. */
package com.beldetia.chart.dataset;

import com.beldetia.chart.renderer.DataSetRenderer;
import com.beldetia.chart.renderer.LineRenderer;

import java.util.ArrayList;
import java.util.Map;

public class DefaultDataSet<T> extends ArrayList<DataSetEntry<T>> implements DataSet<T> {

    private Interval<Double> domain;
    private Interval<Double> range;
    private ValueType valueType = ValueType.LINE;
    private Map<String, Object> renderingProperties;

    @Override
    public Interval<Double> getDomain() {
        if (domain != null || isEmpty()) {
            return domain;
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (DataSetEntry<T> e : this) {
            min = Math.min(min, e.getLocation());
            max = Math.max(max, e.getLocation());
        }
        return new Interval<>(min, max);
    }

    @Override
    public void setDomain(Interval<Double> domain) {
        this.domain = domain;
    }

    @Override
    public Interval<Double> getRange() {
        if (range != null || isEmpty()) {
            return range;
        }
        double min = valueType == ValueType.LINEPEAKS ? 0 : Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (DataSetEntry<T> e : this) {
            min = Math.min(min, e.getValue());
            max = Math.max(max, e.getValue());
        }
        return new Interval<>(min, max);
    }

    @Override
    public void setRange(Interval<Double> range) {
        this.range = range;
    }

    @Override
    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    @Override
    public Map<String, Object> getRenderingProperties() {
        return renderingProperties;
    }

    public void setRenderingProperties(Map<String, Object> renderingProperties) {
        this.renderingProperties = renderingProperties;
    }

    @Override
    public DataSetRenderer getRenderer() {
        return new LineRenderer();
    }

    @Override
    public DataSet<T> createEmptySet() {
        DefaultDataSet<T> result = new DefaultDataSet<>();
        result.setValueType(valueType);
        result.setRenderingProperties(renderingProperties);
        return result;
    }
}
