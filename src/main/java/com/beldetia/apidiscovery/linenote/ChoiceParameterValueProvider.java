package com.beldetia.apidiscovery.linenote;

import com.google.common.base.Optional;

/**
 * Provides values for the choice parameters. This is the input for
 * {@link InstantiateChoice}.
 */
public interface ChoiceParameterValueProvider {

    /**
     * Gets the value of the specified parameter.
     * @param desc
     * @param <T>
     */
    public <T> T choiceParameterValue(ChoiceParameterDescriptor<T> desc);

    /**
     * Like {@link #choiceParameterValue(ChoiceParameterDescriptor)}, but the
     * value may be absent.
     * @param desc
     * @param <T>
     */
    public <T> Optional<T> parsedChoiceParameterValue(ChoiceParameterDescriptor<T> desc);

}
