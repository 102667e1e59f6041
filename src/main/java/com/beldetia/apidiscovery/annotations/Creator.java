package com.beldetia.apidiscovery.annotations;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a creator method; {@link #order()} orders the marked methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@PublicAPI
@Beta
public @interface Creator {
	
	/**
	 * Relative position among the creator methods; only the ordering between values matters.
	 */
	int order();
	
}
