/*
 * Registers enum choices with converter functions, then builds a Factory from them.
 */
package com.beldetia.apidiscovery.linenote;

import com.google.common.base.Function;

public interface Builder<T> {

    <E extends Enum<E>> Builder<T> addEnumChoice(Class<E> enumClass, Function<E, T> converterFactory);

    Factory<T> build();
}
