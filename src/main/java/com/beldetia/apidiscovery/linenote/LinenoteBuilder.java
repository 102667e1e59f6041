package com.beldetia.apidiscovery.linenote;

import com.google.common.base.Function;
import com.google.common.base.Supplier;

import java.util.List;

/**
 * Collects choices one by one; build() yields the Linenote that parses lines against them.
 */
public interface LinenoteBuilder<T> {

    /**
     * Adds a choice without parameters.
     */
    public LinenoteBuilder<T> addSimpleChoice(String label, String description, Supplier<T> factory);

    /**
     * Adds choices from the constants of an enum.
     */
    public <E extends Enum<E>> LinenoteBuilder<T> addEnumChoice(Class<E> enumClass, Function<E, T> converter);

    /**
     * Adds a choice whose value is converted from a DTO.
     */
    public <D> LinenoteBuilder<T> addDtoChoice(String label, String description, Supplier<D> factory, Function<D, T> converter);

    /**
     * Adds several DTO based choices.
     */
    public <D> LinenoteBuilder<T> addMultiDtoChoices(String label, List<String> descriptions, List<Supplier<D>> factories, Function<D, T> converter);

    /**
     * Finishes the collection and creates the Linenote for the added choices.
     */
    public Linenote<T> build();

}
