/*
 * Lists available choices and turns a selection string into a value.
 */
package com.beldetia.apidiscovery.linenote;

import java.util.List;

public interface Factory<T> {

    List<Choice> choices();

    T apply(String selection);
}
