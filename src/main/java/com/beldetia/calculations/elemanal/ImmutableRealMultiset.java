/*
 * Read-only multiset produced by its Builder. The Builder sums multiplicities per element in a
 * LinkedHashMap for insertion order, or a TreeMap for comparator order, then freezes them into a
 * Guava ImmutableSet of entries that keeps that order. Both add methods throw
 * UnsupportedOperationException. transform and sort instead build new instances through fresh
 * builders. Lookups scan the entry set linearly.
 */
package com.beldetia.calculations.elemanal;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ImmutableRealMultiset<T> implements RealMultiset<T> {

    /**
     * Same rendering rules as HashRealMultiset's entry. Equality is not overridden, so entries
     * compare by identity, and uniqueness in the set comes from the builder's map keys.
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
            if (multiplicity.compareTo(BigDecimal.ZERO) == 0) {
                return sb.toString();
            }
            sb.append(element.toString());
            if (multiplicity.compareTo(BigDecimal.ONE) == 0) {
                return sb.toString();
            }
            sb.append(multiplicity.scale() <= 0 ? multiplicity.toString() : "(" + multiplicity.toString() + ")");
            return sb.toString();
        }
    }

    /**
     * A builder can keep receiving adds after build, because build copies the current map contents
     * into a new set.
     */
    public static class Builder<T> {
        private final Map<T, BigDecimal> map;

        private Builder(Map<T, BigDecimal> map) {
            this.map = map;
        }

        public Builder<T> add(T element, BigDecimal coefficient) {
            // Plain adds sum exactly, with no rounding.
            map.merge(element, coefficient, BigDecimal::add);
            return this;
        }

        public Builder<T> add(T element) {
            add(element, BigDecimal.ONE);
            return this;
        }

        public Builder<T> addAll(RealMultiset<T> collection) {
            collection.entries().forEach(entry -> add(entry.element(), entry.multiplicity()));
            return this;
        }

        /**
         * Each multiplicity is multiplied by groupMultiplier and rounded to 16 significant digits
         * by DECIMAL64 before summing. For example, group {O:1, H:2} times 3 adds O 3 and H 6.
         */
        public Builder<T> addAll(RealMultiset<T> group, BigDecimal groupMultiplier) {
            group
                .entries()
                .forEach(entry -> add(entry.element(), entry.multiplicity().multiply(groupMultiplier, MathContext.DECIMAL64)));
            return this;
        }

        public RealMultiset<T> build() {
            // Map entries become fresh Entry objects and are copied into an ImmutableSet that
            // keeps the map's iteration order.
            return new ImmutableRealMultiset<>(ImmutableSet.copyOf(Iterables.transform(map.entrySet(),
                    e -> new ImmutableRealMultiset.Entry<>(e.getKey(), e.getValue()))));
        }

    }

    /**
     * Package-private and set once. It holds at most one entry per element, because each entry
     * came from a distinct map key.
     */
    final Set<RealMultiset.Entry<T>> entries;

    private ImmutableRealMultiset(Set<RealMultiset.Entry<T>> entries) {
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
        // Compares with equals on each entry in turn. An absent element gives ZERO rather than
        // null.
        Optional<RealMultiset.Entry<T>> entry = entries.stream().filter(e -> e.element().equals(element)).findFirst();
        return entry.isPresent() ? entry.get().multiplicity() : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal size() {
        // Empty gives ZERO.
        return entries.stream().map(RealMultiset.Entry::multiplicity).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public Set<RealMultiset.Entry<T>> entries() {
        return entries;
    }

    @Override
    public <R> RealMultiset<R> transform(Function<T, R> transformer) {
        Builder<R> result = builder();
        // Results that are equal merge in the builder, so their multiplicities add.
        entries.forEach(e -> result.add(transformer.apply(e.element()), e.multiplicity()));
        return result.build();
    }

    @Override
    public RealMultiset<T> sort(Comparator<T> comparator) {
        // Elements the comparator ranks equal merge into one entry with summed multiplicity.
        return ImmutableRealMultiset.<T> builder(comparator).addAll(this).build();
    }

    @Override
    public String toString() {
        // Debug form: entries H at 2 and O at 1 print as [2 x H, 1 x O], given those element
        // strings.
        return entries.stream().map(e -> e.multiplicity() + " x " + e.element()).collect(Collectors.joining(", ", "[", "]"));
    }

    public static <T> Builder<T> builder() {
        // The result keeps insertion order.
        return new Builder<>(new LinkedHashMap<>());
    }

    public static <T> Builder<T> builder(Comparator<T> comparator) {
        // The result keeps comparator order, and comparator-equal elements share one entry.
        return new Builder<>(new TreeMap<>(comparator));
    }

}
