/*
 * Stand-in for the framework's Beta: marks a type or member whose API may still change.
 */
package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member whose API may still change.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Beta {
}
