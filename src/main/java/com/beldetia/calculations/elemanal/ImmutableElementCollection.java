/*
 * Read-only element collection backed by a fixed set of element and multiplicity entries; the
 * nested Builder sums multiplicities per element in a map and snapshots them on build. Both add
 * methods throw.
 */
package com.beldetia.calculations.elemanal;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ImmutableElementCollection<T> implements ElementCollection<T> {

    final Set<Entry<T>> entries;

    private ImmutableElementCollection(Set<Entry<T>> entries) {
        this.entries = entries;
    }

    @Override
    public void add(T element) {
        throw new UnsupportedOperationException("add");
    }

    @Override
    public void add(T element, BigDecimal multiplier) {
        throw new UnsupportedOperationException("add");
    }

    @Override
    public BigDecimal multiplicity(T element) {
        // Linear scan by equals; an element not present yields zero rather than null.
        Optional<Entry<T>> entry = entries.stream().filter(e -> e.element().equals(element)).findFirst();
        return entry.isPresent() ? entry.get().multiplicity() : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal size() {
        // Sums multiplicities, so entries a×2 and b×3 give 5, not 2.
        return entries.stream().map(Entry::multiplicity).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public Set<Entry<T>> entries() {
        return entries;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static class Builder<T> {

        final Map<T, BigDecimal> map = new HashMap<>();

        public void add(T element, BigDecimal coefficient) {
            // merge adds onto any existing coefficient: adding x with 2 then 3 stores 5, and a sum
            // of zero stays as an entry.
            map.merge(element, coefficient, BigDecimal::add);
        }

        public void add(T element) {
            this.add(element, BigDecimal.ONE);
        }

        public void addAll(ElementCollection<T> collection) {
            collection.entries().forEach(entry -> add(entry.element(), entry.multiplicity()));
        }

        public ElementCollection<T> build() {
            // The map is copied and not cleared, so later adds reach only further builds.
            return new ImmutableElementCollection<>(ImmutableSet.copyOf(Iterables.transform(map.entrySet(), (entry) -> Entry.from(entry.getKey(), entry.getValue()))));
        }
    }
}
