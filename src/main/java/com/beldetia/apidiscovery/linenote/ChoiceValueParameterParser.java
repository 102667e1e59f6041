package com.beldetia.apidiscovery.linenote;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Specifies a single parameter of a choice. Knows how to parse the raw string, converts the value to string,
 * knows the parameter type, and knows if there is a minimum-maximum in case of a numerical parameter.
 * There can be a predefined set of values.
 * @param <T>
 */
public interface ChoiceValueParameterParser<T> {

    /**
     * Turns raw text into a value; implementations throw on text they cannot parse.
     */
    public T fromString(String s);

    /**
     * Inverse of fromString for display and default strings.
     */
    public String toString(T value);

    /**
     * What POJO class represents this parameter. It is usually the wrapper class
     * of primitives.
     */
    public Class<T> getParameterClass();    

    /**
     * The kind reported to callers, which tells which min/max pair applies.
     */
    public ChoiceParameterType getType();

    /**
     * Numeric bounds: a double parser fills only the double pair, integral parsers only the long
     * pair, and absent means unbounded.
     */
    public Optional<Double> minDouble();

    public Optional<Double> maxDouble();

    public Optional<Long> minLong();

    public Optional<Long> maxLong();

    /**
     * Returns the enumerated list of possible values, if this field has a predefined list of legal values.
     */
    public Optional<List<String>> values();

    /**
     * Returns the value explainers. Though
     * {@link #values()} and {@link #valueDescriptions()} return {@link Optional}, the natural approach is that if it has
     * values, then it has descriptions as well.
     */
    public Optional<List<String>> valueDescriptions();

}
