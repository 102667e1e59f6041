/*
 * Builds a result object from a linenote by finding the choice whose label equals the parsed
 * command and letting that choice create the instance. The constructor indexes the given choices
 * by label. Both parse methods run LineParser and then share one validation and dispatch step.
 */
package com.beldetia.apidiscovery.linenote;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class LinenoteImpl<T> implements Linenote<T> {
    
    final List<ChoiceDescriptor> choices_list = new ArrayList<>();
    final Map<String, ChoiceWrapper<T>> choiceWrappers = new HashMap<>();
    
    LinenoteImpl(Iterable<ChoiceWrapper<T>> choices) {
        for (ChoiceWrapper<T> w : choices) {
            choices_list.add(w.choiceDescription());
            String cmd = w.choiceDescription().getLabel();
            // Every descriptor is kept in the list, but when two choices share a label only the
            // first one is used for dispatch.
            if (!choiceWrappers.containsKey(cmd)) {
                choiceWrappers.put(cmd, w);
            }
        }
    }

    @Override
    public List<ChoiceDescriptor> choiceDescriptors() {
        return choices_list;
    }

    private T instantiate(ParseRes p) {
        if (!choiceWrappers.containsKey(p.getCommand())) {
            throw new IllegalArgumentException("Command \"" + p.getCommand() + "\" not found, expected one of " + choiceWrappers.keySet());
        }
        ChoiceWrapper<T> wrapper = choiceWrappers.get(p.getCommand());
        Set<String> valids = wrapper.choiceDescription().getParameterNames();
        Set<String> found = p.parameters().keySet();
        // Parameters may be left out but not added. With valid names {a, b} and found names {a,
        // c}, the difference is {c} and the call fails.
        Set<String> invalids = Sets.difference(found, valids);
        if (!invalids.isEmpty()) {
            throw new IllegalArgumentException("Unknown parameter(s): " + invalids);
        }
        return wrapper.instantiateChoice().apply(p);
    }
    
    @Override
    public T parse(String s) {
        return instantiate(LineParser.parse(s));
    }

    @Override
    public T parseWithVariableSubstitution(String s, String pattern, Function<String, String> variables) {
        return instantiate(LineParser.parse(s, pattern, variables));
    }
}
