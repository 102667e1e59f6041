/*
 * Holds a multiset whose multiplicities are BigDecimal values, kept in a hash map, so iteration
 * order is unspecified. Adding an element merges the new amount into any existing count. Transform
 * and sort delegate to RealMultisets, which copy the entries into a new multiset built by
 * ImmutableRealMultiset's builder.
 */
package com.beldetia.calculations.elemanal.groups;

import com.beldetia.calculations.elemanal.RealMultiset;
import com.beldetia.calculations.elemanal.RealMultisets;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A {@link RealMultiset} implementation which stores the elements in the internal structure in random order.
 */
public class SimpleRealMultiset<T> implements RealMultiset<T> {

    /**
     * Maps each element to its total multiplicity; an element with no key counts as zero.
     */
    private final Map<T, BigDecimal> map = new HashMap<>();

    public SimpleRealMultiset() {
    }

    @Override
    public void add(T element) {
        map.merge(element, BigDecimal.ONE, BigDecimal::add);
    }

    @Override
    public void add(T element, BigDecimal multiplier) {
        // Amounts accumulate: add(x, 1.5) then add(x, 2) leaves 3.5 for x.
        map.merge(element, multiplier, BigDecimal::add);
    }

    @Override
    public BigDecimal multiplicity(T element) {
        // Elements never added report zero rather than null.
        return map.getOrDefault(element, BigDecimal.ZERO);
    }

    @Override
    public Set<Entry<T>> entries() {
        // Each call collects a new set of entries from the current map contents.
        return map.entrySet().stream()
                .map((e) -> Entry.from(e.getKey(), e.getValue()))
                .collect(Collectors.toSet());
    }

    @Override
    public BigDecimal size() {
        // Sums multiplicities rather than counting distinct elements: {a: 2, b: 0.5} gives 2.5,
        // and an empty map gives zero.
        return map.values().stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public <R> RealMultiset<R> transform(Function<T, R> transformer) {
        return RealMultisets.transform(this, transformer);
    }

    @Override
    public RealMultiset<T> sort(Comparator<T> comparator) {
        return RealMultisets.sort(this, comparator);
    }

    @Override
    public String toString() {
        // Produces text such as "[2 x a, 0.5 x b]", in the set's iteration order.
        return entries().stream()
                .map(entry -> entry.multiplicity() + " x " + entry.element())
                .collect(Collectors.joining(", ", "[", "]"));
    }
}
