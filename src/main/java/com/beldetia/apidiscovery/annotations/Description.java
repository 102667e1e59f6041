package com.beldetia.apidiscovery.annotations;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a field or a type in a user-friendly way: a short name, a longer name
 * and a description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
@PublicAPI
@Beta
public @interface Description {

    // Compact label, for example for listings or short choice names.
    String shortName();
    String name();
    // Longer explanation shown to users.
    String description();

}
