/*
 * Mutable multiset that maps each element to a BigDecimal multiplicity and sums repeated adds into
 * one entry. The default and copy constructors keep insertion order through a LinkedHashMap. The
 * map constructor adopts whatever map it is given, which is how sort gets comparator order from a
 * TreeMap. entries, transform and sort all build new objects from the current map, so later adds
 * do not reach them.
 */
package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class HashRealMultiset<T> implements RealMultiset<T> {

    /**
     * Snapshot pair. Its toString renders formula style: empty for zero, the bare element for one,
     * otherwise the element followed by the multiplicity.
     */
    public static class Entry<T> implements RealMultiset.Entry<T> {

        private final T element;
        private final BigDecimal multiplicity;

        private Entry(T element, BigDecimal multiplicity) {
            this.element = element;
            this.multiplicity = multiplicity;
        }

        @Override
        public T element() {
            return element;
        }

        @Override
        public BigDecimal multiplicity() {
            return multiplicity;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // compareTo ignores scale, so 0.00 counts as zero and 1.0 counts as one, which equals
            // would not do.
            if (multiplicity.compareTo(BigDecimal.ZERO) == 0) {
                return sb.toString();
            }
            sb.append(element.toString());
            if (multiplicity.compareTo(BigDecimal.ONE) == 0) {
                return sb.toString();
            }
            // Scale, not value, decides the brackets: C with 2 gives C2, with 2.0 gives C(2.0),
            // and with 0.5 gives C(0.5).
            sb.append(multiplicity.scale() <= 0 ? multiplicity.toString() : "(" + multiplicity.toString() + ")");
            return sb.toString();
        }
    }

    private final Map<T, BigDecimal> map;

    public HashRealMultiset() {
        map = new LinkedHashMap<>();
    }

    public HashRealMultiset(RealMultiset<T> multiset) {
        map = new LinkedHashMap<>();
        multiset.entries().stream().forEach(e -> add(e.element(), e.multiplicity()));
    }

    public HashRealMultiset(Map<T, BigDecimal> map) {
        // The given map is used directly, not copied, so later adds write into it and follow its
        // key ordering and equality.
        this.map = map;
    }

    @Override
    public void add(T element) {
        add(element, BigDecimal.ONE);
    }

    @Override
    public void add(T element, BigDecimal multiplier) {
        // merge sums with any existing multiplicity: adding H with 2 and then H with 1 leaves H at
        // 3. A sum that reaches zero keeps its entry.
        map.merge(element, multiplier, BigDecimal::add);
    }

    @Override
    public BigDecimal multiplicity(T element) {
        // An absent element gives whatever the map returns for a missing key, not ZERO as
        // ImmutableRealMultiset does.
        return map.get(element);
    }

    @Override
    public Set<RealMultiset.Entry<T>> entries() {
        // Every call builds a new linked set of fresh entries, keeping the map's iteration order.
        return map.entrySet().stream().map(entry -> new Entry<>(entry.getKey(), entry.getValue())).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public BigDecimal size() {
        // Empty gives ZERO.
        return map.entrySet().stream().map(Map.Entry::getValue).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public <R> RealMultiset<R> transform(Function<T, R> transformer) {
        HashRealMultiset<R> result = new HashRealMultiset<>();
        // Elements that transform to equal results merge into one entry with summed
        // multiplicities, in insertion order.
        map.entrySet().forEach(entry -> result.add(transformer.apply(entry.getKey()), entry.getValue()));
        return result;
    }

    @Override
    public RealMultiset<T> sort(Comparator<T> comparator) {
        // TreeMap keys by the comparator, so elements it ranks equal collapse into one entry and
        // their multiplicities add.
        HashRealMultiset<T> sorted = new HashRealMultiset<>(new TreeMap<>(comparator));
        map.entrySet().forEach(entry -> sorted.add(entry.getKey(), entry.getValue()));
        return sorted;
    }
}
