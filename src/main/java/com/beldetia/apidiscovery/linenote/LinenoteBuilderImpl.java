/*
 * Collects selectable choices that each produce a T, then hands the accumulated list to
 * LinenoteImpl on build. Simple and enum choices wrap a ready supplier. DTO choices discover a
 * DTO's parameters and turn each into a typed descriptor with a value parser; they build the T
 * later by writing parsed values back into that DTO and applying the factory. Every add method
 * registers its label in a shared set first, so labels must be unique across calls, though
 * addMultiDtoChoices adds several entries under one label. Add methods return the builder for
 * chaining, and build needs at least one prior add.
 */
package com.beldetia.apidiscovery.linenote;

import com.beldetia.apidiscovery.Discovery;
import com.beldetia.apidiscovery.InstanceWrapper;
import com.beldetia.apidiscovery.ParameterWrapper;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class LinenoteBuilderImpl<T> implements LinenoteBuilder<T> {

    /**
     * Kept in insertion order and passed to LinenoteImpl on build; a multi-DTO call appends one
     * entry per description.
     */
    private final List<ChoiceWrapper<T>> choices;
    /**
     * Labels already claimed by any add method, consulted only by checkLabel.
     */
    private final Set<String> labels = new HashSet<String>();

    public LinenoteBuilderImpl() {
        choices = new ArrayList<ChoiceWrapper<T>>();
    }

    /**
     * Records the label as taken when it is new; a repeated label, even from a different add
     * method, throws before anything is added.
     */
    private void checkLabel(String label) {
        if (labels.contains(label)) {
            throw new IllegalArgumentException("Duplicated label \"" + label + "\"");
        }
        labels.add(label);
    }

    @Override
    public <E extends Enum<E>> LinenoteBuilder<T> addEnumChoice(Class<E> enumType, Function<E, T> factory) {
        // Adds one simple choice per enum constant, labelled by its short name; a repeated short
        // name throws midway, leaving the earlier constants already added.
        List<InstanceWrapper<E>> enumValues = Discovery.listInstances(enumType);
        for (InstanceWrapper<E> enumValue : enumValues) {
            addSimpleChoice(enumValue.getShortName(), enumValue.getDescription(), Choices.applyFunction(factory, enumValue.get()));
        }
        return this;
    }

    @Override
    public LinenoteBuilder<T> addSimpleChoice(String label, String description, Supplier<T> factory) {
        checkLabel(label);
        choices.add(Choices.simpleChoiceWrapper(label, description, factory));
        return this;
    }

    @Override
    public Linenote<T> build() {
        // Building with nothing added fails rather than producing an empty selection.
        if (choices.isEmpty()) {
            throw new IllegalStateException("No choices added,");
        }
        return new LinenoteImpl<T>(choices);
    }
    
    /**
     * The returned list lines up index by index with params, which the instantiation loops rely on
     * when pairing paramd.get(i) with params.get(i). Each parameter's current value on target goes
     * into its descriptor with the parser; a type outside the six handled cases throws.
     */
    private static List<ChoiceParameterDescriptor> wrapParameters(List<ParameterWrapper> params, Object target) {
        // TODO general parameter parsers ?
        List<ChoiceParameterDescriptor> paramd = new ArrayList<ChoiceParameterDescriptor>();
        for (ParameterWrapper param : params) {
            ChoiceValueParameterParser valueParser;
            switch (param.getType()) {
                case BOOLEAN:
                    valueParser = Choices.booleanValueParser();
                    break;
                case ENUM:
                    valueParser = Choices.enumValueParser(param.getEnumParameterClass());
                    break;
                case DOUBLE:
                    valueParser = Choices.doubleValueParser(param.getMinDouble(), param.getMaxDouble());
                    break;
                case INTEGER:
                    // INTEGER and LONG both take their bounds from the long getters; only the
                    // parser differs.
                    valueParser = Choices.intValueParser(param.getMinLong(), param.getMaxLong());
                    break;
                case LONG:
                    valueParser = Choices.longValueParser(param.getMinLong(), param.getMaxLong());
                    break;
                case STRING:
                    valueParser = Choices.identityStringValueParser();
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported parameter type: " + param.getParameterClass());
            }
            ChoiceParameterDescriptor<?> pd = Choices.choiceParameter(param.getShortName(), param.getDetailedDescription(), param.getCurrentValueOn(target), valueParser);
            paramd.add(pd);
        }
        return paramd;
    }

    @Override
    public <D> LinenoteBuilder<T> addDtoChoice(String label, String description, final Supplier<D> dtoSupplier, final Function<D, T> factory) {
        // The label is taken before the supplier runs, so a supplier or discovery failure still
        // leaves it reserved.
        checkLabel(label);
        // This single DTO instance is reused by every later instantiation of the choice, and each
        // instantiation overwrites its parameters.
        D dto = dtoSupplier.get();
        final List<ParameterWrapper> params = Discovery.listParameters(dto);
        final List<ChoiceParameterDescriptor> paramd = wrapParameters(params, dto);
        ChoiceDescriptor choice = Choices.choiceDescriptorOf(label, description, paramd);
        InstantiateChoice<T> inst = new InstantiateChoice<T>() {
            @Override
            public T apply(ChoiceParameterValueProvider input) {
                for (int i = 0; i < params.size(); ++i) {
                    // Writes each provided value into the matching DTO parameter, in discovery
                    // order, before the factory sees the DTO.
                    params.get(i).setValue(input.choiceParameterValue(paramd.get(i)));
                }
                return factory.apply(dto);
            }
        };
        choices.add(Choices.choiceWrapperOf(inst, choice));
        return this;
    }

    @Override
    public <D> LinenoteBuilder<T> addMultiDtoChoices(final String label, List<String> descriptions, List<Supplier<D>> dtoSuppliers, final Function<D, T> factory) {
        // Both checks come before checkLabel, so a rejected call does not reserve the label.
        if (descriptions.isEmpty()) {
            throw new IllegalArgumentException("No parameterization specified");
        }
        if (descriptions.size() != dtoSuppliers.size()) {
           throw new IllegalArgumentException("Size mismatch");
        }
        checkLabel(label);
        // Only the first supplier's DTO backs instantiation; the others are created below only to
        // read their current values.
        D dto = dtoSuppliers.get(0).get();
        final List<ParameterWrapper> params = Discovery.listParameters(dto);
        final List<ChoiceParameterDescriptor> paramd = wrapParameters(params, dto);
        InstantiateChoice<T> inst = new InstantiateChoice<T>() {
            @Override
            public T apply(ChoiceParameterValueProvider input) {
                for (int i = 0; i < params.size(); ++i) {
                    // Unlike addDtoChoice, values arrive in parsed form, and a missing one throws,
                    // naming the parameter and the shared label.
                    Optional<?> value = input.parsedChoiceParameterValue(paramd.get(i));
                    if (!value.isPresent()) {
                        throw new IllegalArgumentException("Parameter " + paramd.get(i).getName() + " is not specified for " + label);
                    }
                    params.get(i).setValue(value.get());
                }
                return factory.apply(dto);
            }
        };
        // Every entry shares the label and inst and differs only in description and current
        // values. For example, two descriptions yield two entries, the second with descriptors
        // read from the second supplier's DTO using the first DTO's parameter list.
        for (int i = 0; i < descriptions.size(); ++i) {
            String descriptioni = descriptions.get(i);
            D dtoi = i == 0 ? dto : dtoSuppliers.get(i).get();
            List<ChoiceParameterDescriptor> paramdi = i == 0 ? paramd : wrapParameters(params, dtoi);
            ChoiceDescriptor choicei = Choices.choiceDescriptorOf(label, descriptioni, paramdi);
            choices.add(Choices.choiceWrapperOf(inst, choicei));
        }
        return this;
    }


}
