package com.beldetia.apidiscovery.annotations;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is on the field level.
 *
 * If a field in a class is annotated with this tag, then its value can be edited/modified
 * programmatically.
 *
 * Parameter annotation is used to mark important (friendly) attributes of an instance.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@PublicAPI
@Beta
public @interface Parameter {

    /**
     * Describes the order of the parameters in the exported list.
     */
    int order();

    /**
     * The minimum value of the number parameter.
     */
    double minDouble() default Double.NEGATIVE_INFINITY;
    /**
     * Upper bound of a floating point parameter; unbounded by default.
     */
    double maxDouble() default Double.POSITIVE_INFINITY;

    /**
     * Integral bounds; the defaults span the full long range, so no limit applies unless set.
     */
    long minLong() default Long.MIN_VALUE;
    long maxLong() default Long.MAX_VALUE;

}
