package com.beldetia.apidiscovery.annotations;

import com.beldetia.apidiscovery.ParameterSetMode;
import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose parameters can be exported or set. The
 * {@link #parameterSetMode()} tells how the parameters are set:
 * through fields or through setter methods.
 * 
 * This annotation is for the class level.
 * 
 * @see com.beldetia.apidiscovery.annotations.Parameter
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@PublicAPI
@Beta
public @interface Parametrized {
	
	/**
	 * Setter methods are the default; field mode writes the annotated fields directly.
	 */
	ParameterSetMode parameterSetMode() default ParameterSetMode.SETTERMETHOD;
    
}
