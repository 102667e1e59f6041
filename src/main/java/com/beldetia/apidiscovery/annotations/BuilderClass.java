package com.beldetia.apidiscovery.annotations;

import com.beldetia.apidiscovery.interfaces.ParameterBuilder;
import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the {@link com.beldetia.apidiscovery.interfaces.ParameterBuilder ParameterBuilder} class that
 * is used to create an instance of the annotated type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@PublicAPI
@Beta
public @interface BuilderClass {
	
	/**
	 * The builder type whose build() returns an instance of the annotated type; it must implement
	 * ParameterBuilder.
	 */
	Class<? extends ParameterBuilder<?>> builderClass();
	
}
