package com.beldetia.calculations.elemanal;

import java.util.Comparator;
import java.util.function.Function;

/**
 * Provides utility methods to transform an {@code RealMultiset}.
 */
public final class RealMultisets {

    /**
     * Apply the supplied transformer to each element of the given multiset.
     * Applying the transformer to two {@link Objects#equals(Object, Object) equal} elements will produce two elements
     * which are also {@link Objects#equals(Object, Object) equal}. These produced elements will be merged into one
     * entry by adding the multiplicities together in the result multiset.
     *
     * @param fromMultiset The multiset to be transformed.
     * @param transformer The transformer to apply to each element of the multiset.
     * @return A multiset, containing the transformed values of the originally supplied multiset.
     */
    public static <T, R> RealMultiset<R> transform(RealMultiset<T> fromMultiset, Function<T, R> transformer) {
        // Equal transformed results from different source elements are merged by the builder, so
        // their multiplicities add. For example, 2 x A and 3 x B both mapping to C give 5 x C.
        ImmutableRealMultiset.Builder<R> result = ImmutableRealMultiset.builder();
        fromMultiset.entries().forEach(e -> result.add(transformer.apply(e.element()), e.multiplicity()));
        return result.build();
    }

    /**
     * Sort the elements in a multiset by the supplied comparator.
     * @param multiset The multiset to sort.
     * @param comparator The comparator to use to sort the multiset.
     * @return The sorted multiset.
     */
    public static <T> RealMultiset<T> sort(RealMultiset<T> multiset, Comparator<T> comparator) {
        // The result keeps the original multiplicities and only orders the elements by the
        // comparator.
        return ImmutableRealMultiset.builder(comparator).addAll(multiset).build();
    }

}
