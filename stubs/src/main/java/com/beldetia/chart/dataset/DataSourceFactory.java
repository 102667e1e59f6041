/* Stand-in for the framework's DataSourceFactory: builds discrete data sources from point lists or from samples of another source. */
package com.beldetia.chart.dataset;

public final class DataSourceFactory {

    private DataSourceFactory() {
    }

    /** The points (x[i], y[i]); each entry's data is its location as text. */
    public static DataSource<String> createSource(double[] x, double[] y, DataSet.ValueType type) {
        DefaultDataSet<String> set = new DefaultDataSet<>();
        set.setValueType(type);
        for (int i = 0; i < x.length; i++) {
            set.add(new DataSetEntry<>(x[i], y[i], String.valueOf(x[i])));
        }
        return new DiscreteDataSource<>(set);
    }

    /** The source's values at the given locations (a function is evaluated there; any other source gives its nearest sample). */
    public static DataSource<?> createSource(DataSource<?> source, double[] locations, DataSet.ValueType type) {
        double[] y = new double[locations.length];
        for (int i = 0; i < locations.length; i++) {
            y[i] = source instanceof Function ? ((Function) source).getValueAt(locations[i]) : nearest(source, locations[i]);
        }
        return createSource(locations, y, type);
    }

    private static double nearest(DataSource<?> source, double location) {
        double best = 0;
        double distance = Double.MAX_VALUE;
        Interval<Double> domain = source.getDomain();
        double step = domain == null ? 1 : (domain.getMax() - domain.getMin()) / 1000;
        for (DataSetEntry<?> e : source.getDataSet(step, source.getArea())) {
            if (Math.abs(e.getLocation() - location) < distance) {
                distance = Math.abs(e.getLocation() - location);
                best = e.getValue();
            }
        }
        return best;
    }
}
