package com.beldetia.apidiscovery.linenote;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.function.Function;

/**
 * Represents conversions from linenotes to Java objects.
 *
 * @param <T> Target type of conversions
 */
public interface Linenote<T> {

    /**
     * Descriptors of every registered choice, in registration order.
     */
    List<ChoiceDescriptor> choiceDescriptors();

    /**
     * Labels are the commands accepted by parse; duplicates collapse into one.
     */
    default ImmutableSet<String> getChoiceLabels() {
        return choiceDescriptors().stream().map(d -> d.getLabel()).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Throws IllegalArgumentException when the linenote is malformed, names an unknown command, or
     * has parameters the chosen command does not declare.
     */
    T parse(String lineNote);

    /**
     * Extended conversion from linenote to instance.
     *
     * Conditionally does parameter substitutions in linenote.
     *
     * @param lineNote original
     * @param pattern to substitute parameters
     * @param variables values for parameters
     * @return instance
     */
    T parseWithVariableSubstitution(String lineNote, String pattern, Function<String, String> variables);

}
