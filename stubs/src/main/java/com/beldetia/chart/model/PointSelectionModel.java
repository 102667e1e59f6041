/* Stand-in for the framework's PointSelectionModel: a click selects the clicked domain interval up to the function's value there. */
package com.beldetia.chart.model;

import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.Function;
import com.beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.List;

public class PointSelectionModel<T> implements SelectionModel<T> {

    private final Function function;

    public PointSelectionModel(Function function) {
        this.function = function;
    }

    @Override
    public List<Area<Double>> select(Interval<Double> clicked) {
        List<Area<Double>> result = new ArrayList<>();
        double mid = (clicked.getMin() + clicked.getMax()) / 2;
        result.add(new Area<>(clicked, new Interval<>(0.0, function.getValueAt(mid))));
        return result;
    }
}
