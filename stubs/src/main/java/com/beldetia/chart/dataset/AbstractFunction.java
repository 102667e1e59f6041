/* Stand-in for the framework's AbstractFunction: a function over a fixed area; no selection, no rendering properties. */
package com.beldetia.chart.dataset;

import com.beldetia.chart.model.PointSelectionModel;
import com.beldetia.chart.model.SelectionModel;

import java.util.Map;

public abstract class AbstractFunction implements Function {

    private final Area<Double> area;

    protected AbstractFunction(Area<Double> area) {
        this.area = area;
    }

    @Override
    public Area<Double> getArea() {
        return area;
    }

    @Override
    public SelectionModel<Double> getSelectionModel() {
        return new PointSelectionModel<>(this);
    }

    @Override
    public Map<String, Object> getRenderingProperties() {
        return null;
    }
}
