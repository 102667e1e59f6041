package com.beldetia.calculations.elemanal;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Collection of objects with multiple occurrences.
 * Automatically handles adding multiple occurrences of objects as multiplicities
 *
 * @param <T> the type of the objects
 */
public interface ElementCollection<T> {

    /**
     * Adds an object to the collection with a multiplicity of 1
     *
     * @param e the parameter which will be added to the collection
     */
    void add(T e);

    /**
     * Adds an object to the collection with a specified multiplicity
     *
     * @param e   the object to add
     * @param num the multiplicity to add
     */
    void add(T e, BigDecimal num);

    /**
     * Returns the multiplicity of an object
     *
     * @param e the parameter whose multiplicity will be returned
     * @return BigDecimal containing the multiplicity of an object including 0 if the object is not in the collection
     */
    BigDecimal multiplicity(T e);

    /**
     * Returns the entire collection
     *
     * @return a set containing every object in the collection with its respective multiplicity
     */
    Set<Entry<T>> entries();

    /**
     * Calculates the size of the collection
     *
     * @return a BigDecimal containing the size of the collection
     */
    BigDecimal size();

    /**
     * Entry for an ElementCollection containing a single object and its multiplicity
     *
     * @param <T> single object type
     */
    public interface Entry<T> {

        T element();

        BigDecimal multiplicity();

        /**
         * The anonymous entry keeps Object identity equality, so two entries with the same element
         * and multiplicity are still distinct in a set.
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
