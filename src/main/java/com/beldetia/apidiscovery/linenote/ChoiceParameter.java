/*
 * Names and describes a choice parameter and its typed default value.
 */
package com.beldetia.apidiscovery.linenote;

public interface ChoiceParameter<T> {
    String getName();

    String getDescription();

    T getDefaultValue();
}
