package com.beldetia.apidiscovery;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

/**
 * How the parameters of a {@link com.beldetia.apidiscovery.annotations.Parametrized} class are set.
 */
@PublicAPI
@Beta
public enum ParameterSetMode {

    /**
     * Through a public method named exactly like the field, e.g. {@code count(int)}.
     */
    SETTERMETHOD,

    /**
     * Field mode: the annotated field is written directly.
     */
    FIELD

}
