/*
 * Parsed command and its named parameter strings, also usable as a parameter value provider.
 */
package com.beldetia.apidiscovery.linenote;

import java.util.Map;
import java.util.Set;

public interface ParseRes extends ChoiceParameterValueProvider {

    String getCommand();

    Map<String, String> parameters();

    Set<String> parameterKeys();

}
