/*
 * Exposes one multiplet as a chart function whose samples keep its local maxima exact. The domain
 * and range come lazily from the multiplet and from maxValue, unless setDomain or setRange set
 * them first. getDataSet samples the multiplet over the part of that domain that lies inside the
 * requested area.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.Multiplet;

import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSetEntry;
import com.beldetia.chart.dataset.DefaultDataSet;
import com.beldetia.chart.dataset.Function;
import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.model.PointSelectionModel;
import com.beldetia.chart.model.SelectionModel;

import java.util.Arrays;
import java.util.Map;

public class MultipletDataSource implements Function {
  private final Multiplet base;
  /**
   * Starts empty, and getDomain and getRange fill it on first use. getArea returns it directly, so
   * changing it changes later results.
   */
  private final Area<Double> area = new Area<Double>();
  private final double maxValue;
  
  
  public MultipletDataSource(Multiplet base, double maxValue) {
    super();
    this.base = base;
    this.maxValue = maxValue;
  }

  @Override
  public Interval<Double> getDomain() {
    if(area.getDomain() == null) {
      area.setDomain(new Interval<Double>(base.getDomainMin(), base.getDomainMax()));
    }
    return area.getDomain();
  }

  @Override
  public Interval<Double> getRange() {
    if(area.getRange() == null) {
      area.setRange(new Interval<Double>(0.0, maxValue));
    }
    return area.getRange();
  }

  /** {@inheritDoc} */
  @Override
  public DataSet<Double> getDataSet(double samplingDistance, Area<Double> area) {
    DefaultDataSet<Double> result = new DefaultDataSet<Double>();
    result.setRenderingProperties(getRenderingProperties());
    result.setValueType(DataSet.ValueType.LINE);
    // Within this method, area is the requested-view parameter, not the field; the field is
    // reached only through getDomain.
    double min = getDomain().getMin(); 
    if(min < area.getDomain().getMin()) {
      min = area.getDomain().getMin();
    }
    double max = getDomain().getMax();
    if(max > area.getDomain().getMax()) {
      max = area.getDomain().getMax();
    }
    double[] maxLocations = base.getLocalMaximumPlaces();
    Arrays.sort(maxLocations);
    int maxIndex = 0;
    // Skips maxima left of the clipped start. Sorting first lets maxIndex move only forward.
    while(maxIndex < maxLocations.length && min > maxLocations[maxIndex]) {
      ++maxIndex;
    }
    for (double i = min; i <= max; i = i + samplingDistance) {
      // When a maximum lies in [i, i + samplingDistance), the highest maximum in that step is
      // stored at its own location, and maxIndex moves past all of them. Example: with step 0.01
      // from 1.000, maxima at 1.003 and 1.007 give one entry at whichever is higher.
      if (maxIndex < maxLocations.length &&  i <= maxLocations[maxIndex]
          && i + samplingDistance > maxLocations[maxIndex]) {
        double location = maxLocations[maxIndex];
        double value = base.getValueAt(location);
        while(maxIndex < maxLocations.length && i + samplingDistance > maxLocations[maxIndex])  {
          if (value < base.getValueAt(maxLocations[maxIndex])) {
            location = maxLocations[maxIndex];
            value = base.getValueAt(location);
          }
          ++maxIndex;
        }
        result.add(new DataSetEntry<Double>(location, value, value));
      } else {
        // Other steps store the lower of the values at the two ends of the step as the first
        // value, and the value at i as the second.
        result.add(new DataSetEntry<Double>(i, Math.min(base.getValueAt(i), base.getValueAt(i +
            samplingDistance)), base.getValueAt(i)));
      }
    }
    // Two to four entries get a zero-valued entry added at the first and at the last location, so
    // a short sample still drops to zero at both ends.
    if(result.size() > 1 && result.size() < 5) {
      result.add(0, new DataSetEntry<Double>(result.get(0).getLocation(), 0.0, null));
      result.add(new DataSetEntry<Double>(result.get(result.size() - 1).getLocation(), 0.0, null));
    }
    // A single entry gets a twin at the same location that holds the multiplet's default value.
    if(result.size() == 1) {
      DataSetEntry<Double> entry = new DataSetEntry<Double>();
      entry.setLocation(result.get(0).getLocation());
      entry.setValue(base.getDefaultValue());
      result.add(entry);
    }
    // The result is empty when the clipped min exceeds max, and it then becomes one zero entry at
    // location 0.
    if(result.isEmpty()) {
      result.add(new DataSetEntry<Double>(0.0, 0.0, null));
    }
    return result;
  }

  @Override
  public SelectionModel<Double> getSelectionModel() {
    // Returns a new selection model bound to this source on each call.
    return new PointSelectionModel<Double>(this);
  }

  @Override
  public double getValueAt(double location) {
    return base.getValueAt(location);
  }

  @Override
  public Map<String, Object> getRenderingProperties() {
    return null;
  }

  @Override
  public void setDomain(Interval<Double> domain) {
    area.setDomain(domain);
  }

  @Override
  public void setRange(Interval<Double> range) {
    area.setRange(range);
  }

  @Override
  public Area<Double> getArea() {
    return area;
  }

}
