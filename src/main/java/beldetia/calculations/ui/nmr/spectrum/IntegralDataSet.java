/*
 * Wraps another DataSet of Double entries so that the chart draws it as a line with
 * IntegralRenderer. Every list and bounds operation goes straight to the wrapped set, so both
 * objects see the same entries, domain and range. Only the value type, the rendering properties,
 * the renderer and empty-set creation are answered here.
 */
package beldetia.calculations.ui.nmr.spectrum;

import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSetEntry;
import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.renderer.DataSetRenderer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class IntegralDataSet implements DataSet<Double> {
  /**
   * Held by reference, not copied. Changes made through this wrapper, including clear and set,
   * alter this set directly.
   */
  private final DataSet<Double> base;
  
  
  public IntegralDataSet(DataSet<Double> base) {
    super();
    this.base = base;
  }

  /** {@inheritDoc} */
  @Override
  public int size() {
    // Size and emptiness follow the wrapped set, so entries added directly to it are counted too.
    return base.size();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isEmpty() {
    return base.isEmpty();
  }

  /** {@inheritDoc} */
  @Override
  public boolean contains(Object o) {
    return base.contains(o);
  }

  /** {@inheritDoc} */
  @Override
  public Iterator<DataSetEntry<Double>> iterator() {
    // The iterators and list views returned here come from the wrapped set, so removals through
    // them change it.
    return base.iterator();
  }

  /** {@inheritDoc} */
  @Override
  public Object[] toArray() {
    return base.toArray();
  }

  /** {@inheritDoc} */
  @Override
  public <T> T[] toArray(T[] a) {
    return base.toArray(a);
  }

  /** {@inheritDoc} */
  @Override
  public boolean add(DataSetEntry<Double> e) {
    return base.add(e);
  }

  /** {@inheritDoc} */
  @Override
  public boolean remove(Object o) {
    return base.remove(o);
  }

  /** {@inheritDoc} */
  @Override
  public boolean containsAll(Collection<?> c) {
    return base.containsAll(c);
  }

  /** {@inheritDoc} */
  @Override
  public boolean addAll(Collection<? extends DataSetEntry<Double>> c) {
    return base.addAll(c);
  }

  /** {@inheritDoc} */
  @Override
  public boolean addAll(int index,
      Collection<? extends DataSetEntry<Double>> c) {
    return base.addAll(index, c);
  }

  /** {@inheritDoc} */
  @Override
  public boolean removeAll(Collection<?> c) {
    return base.removeAll(c);
  }

  /** {@inheritDoc} */
  @Override
  public boolean retainAll(Collection<?> c) {
    return base.retainAll(c);
  }

  /** {@inheritDoc} */
  @Override
  public void clear() {
    base.clear();
  }

  /** {@inheritDoc} */
  @Override
  public DataSetEntry<Double> get(int index) {
    return base.get(index);
  }

  /** {@inheritDoc} */
  @Override
  public DataSetEntry<Double> set(int index, DataSetEntry<Double> element) {
    // Positional edits work on the wrapped set's indices, and any index error comes from it.
    return base.set(index, element);
  }

  /** {@inheritDoc} */
  @Override
  public void add(int index, DataSetEntry<Double> element) {
    base.add(index, element);
  }

  /** {@inheritDoc} */
  @Override
  public DataSetEntry<Double> remove(int index) {
    return base.remove(index);
  }

  /** {@inheritDoc} */
  @Override
  public int indexOf(Object o) {
    return base.indexOf(o);
  }

  /** {@inheritDoc} */
  @Override
  public int lastIndexOf(Object o) {
    return base.lastIndexOf(o);
  }

  /** {@inheritDoc} */
  @Override
  public ListIterator<DataSetEntry<Double>> listIterator() {
    return base.listIterator();
  }

  /** {@inheritDoc} */
  @Override
  public ListIterator<DataSetEntry<Double>> listIterator(int index) {
    return base.listIterator(index);
  }

  /** {@inheritDoc} */
  @Override
  public List<DataSetEntry<Double>> subList(int fromIndex, int toIndex) {
    return base.subList(fromIndex, toIndex);
  }

  /** {@inheritDoc} */
  @Override
  public Interval<Double> getDomain() {
    // The domain and range bounds are those of the wrapped set, and the setters below write
    // through to it.
    return base.getDomain();
  }

  /** {@inheritDoc} */
  @Override
  public Interval<Double> getRange() {

    return base.getRange();
  }

  /** {@inheritDoc} */
  @Override
  public void setDomain(Interval<Double> domain) {
    base.setDomain(domain);
  }

  /** {@inheritDoc} */
  @Override
  public void setRange(Interval<Double> range) {
    base.setRange(range);
  }

  /** {@inheritDoc} */
  @Override
  public ValueType getValueType() {
    // Always a line, whatever value type the wrapped set reports.
    return DataSet.ValueType.LINE;
  }

  /** {@inheritDoc} */
  @Override
  public Map<String, Object> getRenderingProperties() {
    // Returns null instead of passing on the wrapped set's own properties.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public DataSetRenderer getRenderer() {
    // Creates a new IntegralRenderer on each call. It has no fields beyond a constant, so the
    // instances are interchangeable.
    return new IntegralRenderer();
  }

  /** {@inheritDoc} */
  @Override
  public DataSet<Double> createEmptySet() {
    // This wraps a new empty set created by the base set, so no entries are shared.
    return new IntegralDataSet(base.createEmptySet());
  }

}
