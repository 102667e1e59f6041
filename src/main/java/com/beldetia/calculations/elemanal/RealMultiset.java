package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Function;

/**
 * Set of elements with multiplicity. Multiplicity represented as a BigDecimal.
 */
public interface RealMultiset<T> {

    void add(T element);

    void add(T element, BigDecimal multiplier);

    /**
     * For an absent element, the immutable implementation returns zero and the hash implementation
     * returns null.
     */
    BigDecimal multiplicity(T element);

    Set<Entry<T>> entries();

    /**
     * The sum of all multiplicities, not the number of distinct elements.
     */
    BigDecimal size();

    <R> RealMultiset<R> transform(Function<T, R> transformer);

    RealMultiset<T> sort(Comparator<T> comparator);

    interface Entry<T> {
        T element();
        BigDecimal multiplicity();

        /**
         * An entry of the given element and multiplicity, equal only to itself.
         */
        static <T> Entry<T> from(T element, BigDecimal multiplicity) {
            return new Entry<T>() {
                @Override
                public T element() {
                    return element;
                }

                @Override
                public BigDecimal multiplicity() {
                    return multiplicity;
                }
            };
        }
    }

}
