/* Stand-in for the framework's MeasuredNMRSpectrum: a measured spectrum as (x, y) points, x in ppm or Hz at a given frequency of the nucleus. */
package beldetia.calculations.nmr;

import java.util.ArrayList;
import java.util.List;

public class MeasuredNMRSpectrum {

    private final double[] x;
    private final double[] y;
    private final double nucleusFrequency;
    private NMRSpectrum.Unit unit;

    /**
     * @param nucleusFrequency frequency of the observed nucleus in MHz, for converting ppm and Hz
     */
    public MeasuredNMRSpectrum(double[] x, double[] y, NMRSpectrum.Unit unit, double nucleusFrequency) {
        this.x = x.clone();
        this.y = y.clone();
        this.unit = unit;
        this.nucleusFrequency = nucleusFrequency;
    }

    public double[] getXValues() {
        return x.clone();
    }

    public double[] getYValues() {
        return y.clone();
    }

    public NMRSpectrum.Unit getUnit() {
        return unit;
    }

    /** Converts the x values into the unit. */
    public void setUnit(NMRSpectrum.Unit unit) {
        if (unit != this.unit) {
            double f = unit == NMRSpectrum.Unit.Hz ? nucleusFrequency : 1 / nucleusFrequency;
            for (int i = 0; i < x.length; i++) {
                x[i] *= f;
            }
            this.unit = unit;
        }
    }

    /** The x values of the points higher than both neighbours. */
    public double[] getLocalMaximumPlaces() {
        List<Double> result = new ArrayList<>();
        for (int i = 1; i + 1 < y.length; i++) {
            if (y[i] > y[i - 1] && y[i] >= y[i + 1]) {
                result.add(x[i]);
            }
        }
        return result.stream().mapToDouble(Double::doubleValue).toArray();
    }

    public void scaleYValues(double factor) {
        for (int i = 0; i < y.length; i++) {
            y[i] *= factor;
        }
    }
}
