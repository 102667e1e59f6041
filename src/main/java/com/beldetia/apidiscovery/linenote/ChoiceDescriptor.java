package com.beldetia.apidiscovery.linenote;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Describes a choice. One choice is characterized by a set of parameters,
 * however in the simple cases one can just hard-code all the necessary
 * parameters. The "no parameters choice" always offers a single value,
 * and thus the choice and the value can be treated the same way.
 */
public interface ChoiceDescriptor extends Serializable {

    /**
     * The user visible label, that identifies this choice.
     */
    public String getLabel();

    /**
     * The description of this choice, presentable to the users.
     */
    public String getDescription();

    /**
     * This is the list of the parameters.
     */
    public List<ChoiceParameterDescriptor> getParameters();

    /**
     * The set of the parameter names.
     */
    public Set<String> getParameterNames();

}
