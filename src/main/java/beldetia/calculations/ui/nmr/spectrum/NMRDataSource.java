/*
 * Exposes an NMRSpectrum to the chart library as a function. The Area given to the superclass only
 * sets up the start. getDomain and getRange read the spectrum anew on every call, so they follow
 * later changes of its unit or frequency. getDataSet samples the visible part at the given
 * distance and merges in the exact positions of the spectrum's local maxima, then sorts the result
 * by position.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.NMRSpectrum;

import com.beldetia.chart.dataset.AbstractFunction;
import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSetEntry;
import com.beldetia.chart.dataset.DefaultDataSet;
import com.beldetia.chart.dataset.Interval;

/**
 * The predicted spectrum as a chart function. Domain and range follow the spectrum's current unit
 * and frequency. Sampling keeps the exact line positions, so lines narrower than the sampling
 * distance are drawn at full height.
 */
public class NMRDataSource extends AbstractFunction {

    private final NMRSpectrum spectrum;

    public NMRDataSource(NMRSpectrum spectrum) {
        super(new Area<Double>(new Interval<Double>(spectrum.getDomainMin(), spectrum.getDomainMax()),
                new Interval<Double>(spectrum.getRangeMin(), spectrum.getRangeMax())));
        this.spectrum = spectrum;
    }

    public NMRSpectrum getSpectrum() {
        return spectrum;
    }

    @Override
    public Interval<Double> getDomain() {
        // Built fresh on each call from the spectrum, so it is never stale after a unit change.
        return new Interval<Double>(spectrum.getDomainMin(), spectrum.getDomainMax());
    }

    @Override
    public Interval<Double> getRange() {
        return new Interval<Double>(spectrum.getRangeMin(), spectrum.getRangeMax());
    }

    @Override
    public double getValueAt(double location) {
        return spectrum.getValueAt(location);
    }

    @Override
    public DataSet<Double> getDataSet(double samplingDistance, Area<Double> area) {
        DefaultDataSet<Double> result = new DefaultDataSet<Double>();
        result.setValueType(DataSet.ValueType.LINE);
        // The sampled span is the overlap of the spectrum's domain and the requested area. If they
        // do not overlap, min exceeds max, the loop never runs, and the set is empty.
        double min = Math.max(getDomain().getMin(), area.getDomain().getMin());
        double max = Math.min(getDomain().getMax(), area.getDomain().getMax());
        // The skip loop and the merge below both assume these places are in ascending order.
        double[] peaks = spectrum.getLocalMaximumPlaces();
        int next = 0;
        // Skips the maxima left of the visible span so that they are never added.
        while (next < peaks.length && peaks[next] < min) {
            ++next;
        }
        for (double x = min; x <= max; x += samplingDistance) {
            // the lines within this step, then the sample itself
            while (next < peaks.length && peaks[next] < x + samplingDistance) {
                // A peak past max is passed over without being added, but the index still moves
                // on.
                if (peaks[next] <= max) {
                    result.add(new DataSetEntry<Double>(peaks[next], getValueAt(peaks[next]), getValueAt(peaks[next])));
                }
                ++next;
            }
            result.add(new DataSetEntry<Double>(x, getValueAt(x), getValueAt(x)));
        }
        // The sort is needed because each peak is added before the sample of its step, although
        // its location is larger.
        result.sort((a, b) -> Double.compare(a.getLocation(), b.getLocation()));
        return result;
    }
}
