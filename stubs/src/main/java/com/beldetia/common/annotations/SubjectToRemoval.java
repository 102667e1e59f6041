/*
 * Stand-in for the framework's SubjectToRemoval: marks a deprecated type or member with the date of its planned removal.
 */
package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a deprecated type or member with the date of its planned removal.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SubjectToRemoval {

    /** The planned date of removal. */
    RemovalDate date();
}
