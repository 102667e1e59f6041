/*
 * Turns an NMR spectrum's integral into a curve that is drawn only over its multiplets. The
 * constructor merges overlapping multiplet intervals, then scales integral differences so the
 * largest merged step fills 80% of the spectrum's value span, offset by 10% of that span.
 * getValueAt returns 0 outside every merged interval. getDataSet samples the curve into an
 * IntegralDataSet, which IntegralRenderer draws as separate segments.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;

import com.beldetia.chart.dataset.AbstractFunction;
import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSetEntry;
import com.beldetia.chart.dataset.DefaultDataSet;
import com.beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntegralDatasource extends AbstractFunction {
  /**
   * Fraction of the value span given to the tallest integral step. The base offset is half of the
   * remaining fraction, which is 0.1 of the span.
   */
  private static final double SIZE = 0.8;
  
  private final NMRSpectrum spectrum;
  private final double baseValue;
  private final double multiplier;
  private final List<Interval<Double>> domainList;
  
  private static final Comparator<Interval<Double>> COMPARATOR = (interval1, interval2) -> Double.compare(interval1.getMin(), interval2.getMin());
  
  
  public IntegralDatasource(NMRSpectrum spectrum) {
    super(new Area<Double>(new Interval<Double>(spectrum.getDomainMin(), spectrum.getDomainMax()),
        new Interval<Double>(spectrum.getRangeMin(), spectrum.getRangeMax())));
    this.spectrum = spectrum;
    // domainList has to be built first, because calculateMultiplier reads it.
    domainList = calculateDomains();
    multiplier = calculateMultiplier();
    baseValue = calculateBase();
  }
  
  private double calculateMultiplier() {
    double maxHeight = 0;
    for(Interval<Double> domain : domainList) {
      maxHeight = Math.max(maxHeight, Math.abs(spectrum.getIntegralValueAt(domain.getMax())
          - spectrum.getIntegralValueAt(domain.getMin())));
    }
    // Example: a range of [0, 100] and a largest step of 4 give (100 * 0.8) / 4 = 20, and
    // calculateBase gives 0.1 * 100 = 10.
    return ((spectrum.getRangeMax() - spectrum.getRangeMin()) * SIZE) / maxHeight;
  }
  
  
  private double calculateBase() {
    return (1 - SIZE) / 2 * (spectrum.getRangeMax() - spectrum.getRangeMin());
  }
  
  
  /**
   * Merges overlapping multiplet intervals. Sorting by min first lets each interval join an
   * earlier group. append changes the interval inside the result in place. A spectrum with no
   * multiplets gives an empty list.
   */
  private List<Interval<Double>>calculateDomains() {
    List<Interval<Double>> domains = new ArrayList<>();
    for(Multiplet multiplet : spectrum.getMultiplets()) {
      domains.add(new Interval<Double>(multiplet.getDomainMin(), multiplet.getDomainMax()));
    }
    Collections.sort(domains, COMPARATOR);
    List<Interval<Double>> result = new ArrayList<>();
    if(domains.isEmpty()) {
      return result;
    }
    result.add(domains.get(0));
    for(int i = 1; i < domains.size(); ++i) {
      boolean appended = false;
      for(Interval<Double> domain : result) {  
        if(domain.intersects(domains.get(i))) {
          domain.append(domains.get(i));
          appended = true;
          break;
        }
      }
      if(!appended) {
        result.add(domains.get(i));
      }
    }
    return result;
  }
  
  
  
  /** {@inheritDoc} */
  @Override
  public double getValueAt(double location) {
    for(Interval<Double> domain : domainList) {
      if(domain.contains(location)) {
        // Measured from the interval's max, so the curve equals baseValue at the max end. With the
        // numbers above, an integral of 7 at min and 3 at max gives 10 + 20 * 4 = 90 at min and 10
        // at max.
        return baseValue + multiplier * (spectrum.getIntegralValueAt(location) - spectrum.getIntegralValueAt(domain.getMax()));
      }
    }
    // Zero marks points outside every multiplet, and IntegralRenderer breaks its line on zero
    // values.
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public DataSet<Double> getDataSet(double samplingDistance,
      Area<Double> area) {
    DefaultDataSet<Double> result = new DefaultDataSet<Double>();
    result.setValueType(DataSet.ValueType.LINE);
    // Sampling is clipped to both this function's domain and the requested area.
    double min = getDomain().getMin(); 
    if(min < area.getDomain().getMin()) {
      min = area.getDomain().getMin();
    }
    double max = getDomain().getMax();
    if(max > area.getDomain().getMax()) {
      max = area.getDomain().getMax();
    }
    // With no multiplets there is nothing to plot, and the index lookups below would fail on an
    // empty list.
    if(domainList.isEmpty()) {
      return new IntegralDataSet(result);
    }
    int currentDomainMax = 0;
    int currentDomainMin = 0;
    for(double i = min; i < max; i = i + samplingDistance) {
      // Both indices only move forward as i grows. currentDomainMin stops at the first interval
      // whose min is not below i, and currentDomainMax stops at the first whose max is not below
      // i, or each stops at the last interval.
      while(i > domainList.get(currentDomainMin).getMin() && currentDomainMin < domainList.size() - 1) {
        ++currentDomainMin;
      }
      while(i > domainList.get(currentDomainMax).getMax() && currentDomainMax < domainList.size() - 1) {
        ++currentDomainMax;
      }
      double domainMin = domainList.get(currentDomainMin).getMin();
      double domainMax = domainList.get(currentDomainMax).getMax(); 
      boolean added = false;
      // When an interval edge falls inside (i, i + samplingDistance], the edge's value is stored
      // at i in place of the value at i, so edges are not skipped between samples. If both edges
      // fall in one step, two entries share location i.
      if(domainMin > i && domainMin <= i + samplingDistance) {
        result.add(new DataSetEntry<Double>(i, getValueAt(domainMin), getValueAt(domainMin)));
        added = true;
      }
      if(domainMax > i && domainMax <= i + samplingDistance) {
        result.add(new DataSetEntry<Double>(i, getValueAt(domainMax), getValueAt(domainMax)));
        added = true;
      }
      if(!added) {
        result.add(new DataSetEntry<Double>(i, getValueAt(i), getValueAt(i)));
      }
    }
    return new IntegralDataSet(result);
  }
}
