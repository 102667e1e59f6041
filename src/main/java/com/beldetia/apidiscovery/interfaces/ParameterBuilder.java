package com.beldetia.apidiscovery.interfaces;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

/**
 * A parameter builder returns the target object once its {@link #build()} method is called.
 * 
 * @param <T> The type of the built object
 */
@PublicAPI
@Beta
public interface ParameterBuilder<T> {
    
	/**
	 * Builds the target object
	 */
	T build();
	
}
