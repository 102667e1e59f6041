package com.beldetia.apidiscovery.linenote;

import com.google.common.base.Function;

/**
 * Creates the selected instance, using the parameters. Even if an implementing
 * class offers no parameters, this still provides a handy conversion/adapter
 * function. For more details check {@link ChoiceDescriptor}
 */
public interface InstantiateChoice<T> extends Function<ChoiceParameterValueProvider, T> {
}
