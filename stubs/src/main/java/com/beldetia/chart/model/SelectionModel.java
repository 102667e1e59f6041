/* Stand-in for the framework's SelectionModel: turns a clicked domain interval into the areas to select. */
package com.beldetia.chart.model;

import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.Interval;

import java.util.List;

public interface SelectionModel<T> {

    /** The areas selected by a click covering the given domain interval (empty for none). */
    List<Area<Double>> select(Interval<Double> clicked);
}
