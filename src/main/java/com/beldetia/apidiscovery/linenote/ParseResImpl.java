/*
 * Holds the command and parameter map produced by the parser and converts single parameter values
 * through a descriptor's value parser on demand. toMultilineString writes one line for the command
 * and one indented line per parameter to any string consumer, such as a log method.
 */
package com.beldetia.apidiscovery.linenote;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

final class ParseResImpl implements ParseRes, Serializable {

    private final String command;
    private final Map<String, String> parameters;

    public ParseResImpl(String command, Map<String, String> parameters) {
        this.command = command;
        // The map is copied into an ImmutableMap, so later changes to the caller's map do not show
        // here, and a null key or value is rejected with a NullPointerException.
        this.parameters = ImmutableMap.copyOf(parameters);
    }

    @Override
    public String getCommand() {
        return command;
    }

    @Override
    public Map<String, String> parameters() {
        return parameters;
    }

    /** {@inheritDoc} */
    @Override
    public Set<String> parameterKeys() {
        return parameters.keySet();
    }
    
    @Override
    public <T> T choiceParameterValue(ChoiceParameterDescriptor<T> parameterDescriptor) {
        // An absent parameter yields the descriptor's default value. A present one, even an empty
        // string, goes through the value parser.
        if (!parameters.containsKey(parameterDescriptor.getName())) {
            return parameterDescriptor.getDefaultValue();
        }
        return parameterDescriptor.valueParser().fromString(parameters.get(parameterDescriptor.getName()));
    }

    @Override
    public <T> Optional<T> parsedChoiceParameterValue(ChoiceParameterDescriptor<T> parameterDescriptor) {

        if (!parameters.containsKey(parameterDescriptor.getName())) {
            return Optional.absent();
        }

        // Unlike choiceParameterValue, absence is reported as Optional.absent rather than as a
        // default. A null result from the parser makes Optional.of throw.
        return Optional.of(parameterDescriptor.valueParser().fromString(parameters.get(parameterDescriptor.getName())));
    }

    static void toMultilineString(ParseRes r, Consumer<String> t) {
        t.accept("Command: " + r.getCommand());
        r.parameters().entrySet().stream().forEachOrdered(e -> t.accept("    " + e.getKey() + ": " + e.getValue()));
    }
}
