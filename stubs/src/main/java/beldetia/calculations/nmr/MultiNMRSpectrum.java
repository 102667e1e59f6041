/* Stand-in for the framework's MultiNMRSpectrum: a predicted spectrum with other spectra (solvents, tautomers) added to its values with weights; the multiplets are those of the base spectrum. */
package beldetia.calculations.nmr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiNMRSpectrum extends NMRSpectrum {

    private final List<NMRSpectrum> added = new ArrayList<>();
    private final List<Double> weights = new ArrayList<>();

    public MultiNMRSpectrum(NMRSpectrum base) {
        super(base);
    }

    /** Removes the added spectra. */
    public void clear() {
        added.clear();
        weights.clear();
    }

    /** Adds a spectrum (null is ignored) whose values count with the weight; it follows this spectrum's unit and settings. */
    public void addSpectrum(NMRSpectrum spectrum, double weight) {
        if (spectrum == null) {
            return;
        }
        added.add(spectrum);
        weights.add(weight);
        sync(spectrum);
    }

    private void sync(NMRSpectrum s) {
        s.setUnit(getUnit());
        s.setFrequency(getFrequency());
        s.setCouplingNeeded(isCouplingNeeded());
        s.setImplicitHydrogenMode(isImplicitHydrogenMode());
    }

    @Override
    public void setUnit(Unit unit) {
        super.setUnit(unit);
        added.forEach(this::sync);
    }

    @Override
    public void setFrequency(double frequency) {
        super.setFrequency(frequency);
        added.forEach(this::sync);
    }

    @Override
    public void setCouplingNeeded(boolean couplingNeeded) {
        super.setCouplingNeeded(couplingNeeded);
        added.forEach(this::sync);
    }

    @Override
    public double getValueAt(double location) {
        double sum = super.getValueAt(location);
        for (int i = 0; i < added.size(); i++) {
            sum += weights.get(i) * added.get(i).getValueAt(location);
        }
        return sum;
    }

    @Override
    public double getIntegralValueAt(double location) {
        double sum = super.getIntegralValueAt(location);
        for (int i = 0; i < added.size(); i++) {
            sum += weights.get(i) * added.get(i).getIntegralValueAt(location);
        }
        return sum;
    }

    @Override
    public double getDomainMin() {
        double min = super.getDomainMin();
        for (NMRSpectrum s : added) {
            min = Math.min(min, s.getDomainMin());
        }
        return min;
    }

    @Override
    public double getDomainMax() {
        double max = super.getDomainMax();
        for (NMRSpectrum s : added) {
            max = Math.max(max, s.getDomainMax());
        }
        return max;
    }

    @Override
    public double[] getLocalMaximumPlaces() {
        double[] result = super.getLocalMaximumPlaces();
        for (NMRSpectrum s : added) {
            double[] more = s.getLocalMaximumPlaces();
            int n = result.length;
            result = Arrays.copyOf(result, n + more.length);
            System.arraycopy(more, 0, result, n, more.length);
        }
        Arrays.sort(result);
        return result;
    }
}
