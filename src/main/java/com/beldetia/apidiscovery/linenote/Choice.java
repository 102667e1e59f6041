/*
 * Describes one selectable option by label, description and its parameters.
 */
package com.beldetia.apidiscovery.linenote;

import java.util.List;

public interface Choice {
    String getLabel();

    String getDescription();

    List<ChoiceParameter> getParameters();
}
