/* Stand-in for the framework's DiscreteDataSource: a data source holding a fixed data set of points. */
package com.beldetia.chart.dataset;

import com.beldetia.chart.model.SelectionModel;

import java.util.Map;

public class DiscreteDataSource<T> implements DataSource<T> {

    private final DataSet<T> data;
    private final Area<Double> area;
    private SelectionModel<T> selectionModel;

    public DiscreteDataSource(DataSet<T> data) {
        this.data = data;
        this.area = new Area<>(data.getDomain(), data.getRange());
    }

    @Override
    public Area<Double> getArea() {
        return area;
    }

    /** The points inside the visible domain. */
    @Override
    public DataSet<T> getDataSet(double samplingDistance, Area<Double> visible) {
        DataSet<T> result = data.createEmptySet();
        for (DataSetEntry<T> e : data) {
            if (visible == null || visible.getDomain() == null || visible.getDomain().contains(e.getLocation())) {
                result.add(e);
            }
        }
        return result;
    }

    @Override
    public SelectionModel<T> getSelectionModel() {
        return selectionModel;
    }

    public void setSelectionModel(SelectionModel<T> selectionModel) {
        this.selectionModel = selectionModel;
    }

    @Override
    public Map<String, Object> getRenderingProperties() {
        return data.getRenderingProperties();
    }
}
