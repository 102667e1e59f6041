package com.beldetia.apidiscovery.linenote;

import java.io.Serializable;

/**
 * Describes a parameter of a choice.
 */
public interface ChoiceParameterDescriptor<T> extends Serializable {

    /**
     * The name or label of the parameter.
     */
    public String getName();

    /**
     * The description of the parameter.
     */
    public String getDescription();

    /**
     * The default value of the parameter as a string.
     */
    public String getDefaultValueAsString();

    /**
     * The default as a typed value; getDefaultValueAsString is this value formatted by
     * valueParser().
     */
    public T getDefaultValue();

    /**
     * The parser instance.
     */
    public ChoiceValueParameterParser<T> valueParser();

}
