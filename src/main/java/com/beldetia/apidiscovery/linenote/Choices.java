/*
 * Factory methods that build the linenote value objects as anonymous classes over captured final
 * arguments: value parsers for each ChoiceParameterType, parameter descriptors that pair a parser
 * with a default, choice descriptors that hold a parameter list and its name set, and choice
 * wrappers that pair a descriptor with an InstantiateChoice. The pieces compose bottom-up: a
 * parser feeds choiceParameter, parameters feed choiceDescriptorOf, and the descriptor plus an
 * instantiator feed choiceWrapperOf, as simpleChoiceWrapper shows for the no-parameter case.
 * Nothing is shared between calls; each returned object keeps only what its factory captured.
 */
package com.beldetia.apidiscovery.linenote;

import com.beldetia.apidiscovery.Discovery;
import com.beldetia.apidiscovery.InstanceWrapper;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container for all choice related static methods.
 */
final class Choices {

    private Choices() {
    }

    /**
     * Creates the simplest form of a choice wrapper: without any
     * parameter and from a simple factory.
     */
    static <T> ChoiceWrapper<T> simpleChoiceWrapper(final String label, final String description, final Supplier<T> factory) {
        // The instantiator built here ignores the value provider it is given, which fits because
        // the descriptor below has no parameters.
        final InstantiateChoice<T> instantiate = instantiateBySupplier(factory);
        final ChoiceDescriptor descriptor = choiceDescriptorOf(label, description);
        return choiceWrapperOf(instantiate, descriptor);
    }

    /**
     * Defers the call: function.apply(input) runs again on every get, not once here, so each get
     * may yield a fresh result.
     */
    static <A, T> Supplier<T> applyFunction(final Function<A, T> function, final A input) {
        return new Supplier<T>() {
            @Override
            public T get() {
                return function.apply(input);
            }
        };
    }

    /**
     * Adapts a Supplier to InstantiateChoice by dropping the ChoiceParameterValueProvider
     * argument; every apply calls factory.get once.
     */
    static <T> InstantiateChoice<T> instantiateBySupplier(final Supplier<T> factory) {
        return new InstantiateChoice<T>() {
            @Override
            public T apply(ChoiceParameterValueProvider input) {
                return factory.get();
            }
        };
    }

    /**
     * Returns the two captured objects unchanged on every call, with no null check, so a null
     * argument surfaces only when a caller uses it.
     */
    static <T> ChoiceWrapper<T> choiceWrapperOf(final InstantiateChoice<T> instantiate, final ChoiceDescriptor desc) {
        return new ChoiceWrapper<T>() {
            @Override
            public InstantiateChoice<T> instantiateChoice() {
                return instantiate;
            }

            @Override
            public ChoiceDescriptor choiceDescription() {
                return desc;
            }
        };
    }

    static ChoiceDescriptor choiceDescriptorOf(final String label, final String description, final ChoiceParameterDescriptor... parameters) {
        // The varargs array is copied into an immutable list, so later changes to the caller's
        // array do not reach the descriptor; Guava's copyOf rejects null elements with
        // NullPointerException.
        final List<ChoiceParameterDescriptor> parametersList = ImmutableList.copyOf(parameters);
        return choiceDescriptorOf(label, description, parametersList);
    }

    static ChoiceDescriptor choiceDescriptorOf(final String label, final String description, final List<ChoiceParameterDescriptor> parameters) {
        // Copying again means a mutable list passed by the caller cannot change the descriptor
        // after it is built, and the list returned by getParameters cannot be modified.
        final List<ChoiceParameterDescriptor> parametersList = ImmutableList.copyOf(parameters);

        // The set keeps names in first-seen order and drops repeats, so two parameters both named
        // "rate" give a list of two entries but a name set of one.
        final ImmutableSet.Builder<String> builder = new ImmutableSet.Builder<>();
        for (final ChoiceParameterDescriptor parameter : parametersList) {
            builder.add(parameter.getName());
        }

        // The name set is computed once here, so getParameterNames does no work per call and
        // always agrees with the captured list.
        final Set<String> parameterNames = builder.build();

        return new ChoiceDescriptor() {
            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public List<ChoiceParameterDescriptor> getParameters() {
                return parametersList;
            }

            @Override
            public Set<String> getParameterNames() {
                return parameterNames;
            }
        };

    }

    /**
     * All four arguments must be non-null; a null fails at once with NullPointerException instead
     * of later inside the descriptor.
     */
    static <T> ChoiceParameterDescriptor<T> choiceParameter(final String name, final String description, final T defaultValue, final ChoiceValueParameterParser<T> valueParser) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(description);
        Preconditions.checkNotNull(defaultValue);
        Preconditions.checkNotNull(valueParser);

        return new ChoiceParameterDescriptor<T>() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public T getDefaultValue() {
                return defaultValue;
            }

            @Override
            public String getDefaultValueAsString() {
                // The string form is rebuilt from the parser on each call, so it always matches
                // how that parser renders values.
                return valueParser.toString(defaultValue);
            }

            @Override
            public ChoiceValueParameterParser<T> valueParser() {
                return valueParser;
            }
        };
    }

    /**
     * Bounds wider than the int range are refused at construction, for example a minimum of
     * -3000000000 throws; bounds inside the range are only reported through minLong and maxLong.
     */
    static ChoiceValueParameterParser<Integer> intValueParser(final Optional<Long> minValue, final Optional<Long> maxValue) {
        if (minValue.isPresent() && (minValue.get() < Integer.MIN_VALUE)) {
            throw new IllegalArgumentException("Invalid min value " + minValue.get());
        }
        if (maxValue.isPresent() && (maxValue.get() > Integer.MAX_VALUE)) {
            throw new IllegalArgumentException("Invalid max value " + maxValue.get());
        }

        return new ChoiceValueParameterParser<Integer>() {
            @Override
            public Integer fromString(String s) {
                // No bound is checked while parsing; Integer.valueOf throws NumberFormatException
                // for text such as "12a" or an out-of-int number.
                return Integer.valueOf(s);
            }

            @Override
            public String toString(Integer value) {
                return value.toString();
            }

            @Override
            public ChoiceParameterType getType() {
                return ChoiceParameterType.INTEGER;
            }

            @Override
            public Class<Integer> getParameterClass() {
                return Integer.class;
            }

            // The double bounds are always absent for this parser; a consumer reads integer limits
            // through minLong and maxLong only.
            @Override
            public Optional<Double> maxDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Double> minDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> minLong() {
                return minValue;
            }

            @Override
            public Optional<Long> maxLong() {
                return maxValue;
            }

            @Override
            public Optional<List<String>> values() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> valueDescriptions() {
                return Optional.absent();
            }
        };
    }

    static ChoiceValueParameterParser<Long> longValueParser(final Optional<Long> minValue, final Optional<Long> maxValue) {
        if (minValue.isPresent() && (minValue.get() < Integer.MIN_VALUE)) {
            throw new IllegalArgumentException("Invalid min value " + minValue.get());
        }
        if (maxValue.isPresent() && (maxValue.get() > Integer.MAX_VALUE)) {
            throw new IllegalArgumentException("Invalid max value " + maxValue.get());
        }

        return new ChoiceValueParameterParser<Long>() {
            @Override
            public Long fromString(String s) {
                // Long.valueOf accepts any long literal such as "-42" and throws
                // NumberFormatException otherwise; the captured bounds are not applied here.
                return Long.valueOf(s);
            }

            @Override
            public String toString(Long value) {
                return value.toString();
            }

            @Override
            public ChoiceParameterType getType() {
                return ChoiceParameterType.LONG;
            }

            @Override
            public Class<Long> getParameterClass() {
                return Long.class;
            }

            @Override
            public Optional<Double> maxDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Double> minDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> minLong() {
                return minValue;
            }

            @Override
            public Optional<Long> maxLong() {
                return maxValue;
            }

            @Override
            public Optional<List<String>> values() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> valueDescriptions() {
                return Optional.absent();
            }
        };
    }

    /**
     * The bounds are stored as given with no range or order check, and are exposed only through
     * minDouble and maxDouble, never applied in fromString.
     */
    static ChoiceValueParameterParser<Double> doubleValueParser(final Optional<Double> minValue, final Optional<Double> maxValue) {
        return new ChoiceValueParameterParser<Double>() {
            @Override
            public Double fromString(String s) {
                // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity", so a
                // parsed value may fall outside any advertised bound.
                return Double.valueOf(s);
            }

            @Override
            public String toString(Double value) {
                return value.toString();
            }

            @Override
            public ChoiceParameterType getType() {
                return ChoiceParameterType.DOUBLE;
            }

            @Override
            public Class<Double> getParameterClass() {
                return Double.class;
            }

            @Override
            public Optional<Double> maxDouble() {
                return maxValue;
            }

            @Override
            public Optional<Double> minDouble() {
                return minValue;
            }

            @Override
            public Optional<Long> minLong() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> maxLong() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> values() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> valueDescriptions() {
                return Optional.absent();
            }
        };
    }

    static ChoiceValueParameterParser<String> identityStringValueParser() {
        return new ChoiceValueParameterParser<String>() {
            @Override
            public String fromString(String s) {
                // Text passes through unchanged in both directions, so parsing and rendering
                // round-trip exactly.
                return s;
            }

            @Override
            public String toString(String value) {
                return value;
            }

            @Override
            public ChoiceParameterType getType() {
                return ChoiceParameterType.STRING;
            }

            @Override
            public Class<String> getParameterClass() {
                return String.class;
            }

            @Override
            public Optional<Double> minDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Double> maxDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> minLong() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> maxLong() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> values() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> valueDescriptions() {
                return Optional.absent();
            }
        };
    }

    static ChoiceValueParameterParser<Boolean> booleanValueParser() {
        return new ChoiceValueParameterParser<Boolean>() {
            @Override
            public Boolean fromString(String s) {
                // An empty string reads as true; otherwise Boolean.valueOf yields true only for
                // "true" in any letter case, so "TRUE" gives true and "yes" or "1" give false.
                return s.isEmpty() || Boolean.valueOf(s);
            }

            @Override
            public String toString(Boolean value) {
                return value.toString();
            }

            @Override
            public ChoiceParameterType getType() {
                return ChoiceParameterType.BOOLEAN;
            }

            @Override
            public Class<Boolean> getParameterClass() {
                return Boolean.class;
            }

            @Override
            public Optional<Double> minDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Double> maxDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> minLong() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> maxLong() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> values() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> valueDescriptions() {
                return Optional.absent();
            }
        };
    }

    /**
     * Builds a case-insensitive lookup from lower-cased constant names to constants, plus fixed
     * value and description lists reported through values and valueDescriptions.
     */
    static <E extends Enum> ChoiceValueParameterParser<E> enumValueParser(final Class<E> enumClass) {
        final Map<String, E> valuesMap = new HashMap<>();
        for (final E constant : enumClass.getEnumConstants()) {
            // Keys are lower-cased so that fromString can match any casing; two constants such as
            // Foo and FOO would share the key "foo", which is why a repeat aborts construction.
            final String lowerName = constant.name().toLowerCase();
            // little paranoia
            if (valuesMap.containsKey(lowerName)) {
                throw new IllegalArgumentException("Colliding lower case enum name: " + lowerName);
            }
            valuesMap.put(lowerName, constant);
        }

        final ImmutableList.Builder<String> valueListBuilder = new ImmutableList.Builder<>();
        final ImmutableList.Builder<String> valueDescriptionBuilder = new ImmutableList.Builder<>();

        // The value and description lists are filled in the order of the wrappers returned here,
        // one entry each, so the two lists have equal length and matching positions.
        final List<InstanceWrapper<E>> wrappers = Discovery.listInstances(enumClass);
        for (final InstanceWrapper<E> wrapper : wrappers) {
            valueListBuilder.add(wrapper.getShortName());
            valueDescriptionBuilder.add(wrapper.getDescription());
        }

        // Both lists are wrapped as present even when the enum has no constants, in which case
        // they are empty.
        final Optional<List<String>> values = Optional.of(valueListBuilder.build());
        final Optional<List<String>> valueDescriptions = Optional.of(valueDescriptionBuilder.build());

        return new ChoiceValueParameterParser<E>() {
            @Override
            public E fromString(String s) {
                // Matching ignores case: "red", "Red" and "RED" all find the constant keyed "red";
                // unknown text throws IllegalArgumentException listing the accepted lower-case
                // names.
                final String lowerName = s.toLowerCase();
                if (!valuesMap.containsKey(lowerName)) {
                    throw new IllegalArgumentException("Unknown value " + s +
                            ". Use " + valuesMap.keySet().toString());
                }
                return valuesMap.get(lowerName);
            }

            @Override
            public String toString(E value) {
                // Renders the exact constant name; fromString lower-cases before lookup, so this
                // output always parses back to the same constant.
                return value.name();
            }

            @Override
            public ChoiceParameterType getType() {
                return ChoiceParameterType.ENUM;
            }

            @Override
            public Class<E> getParameterClass() {
                return enumClass;
            }

            @Override
            public Optional<Double> minDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Double> maxDouble() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> minLong() {
                return Optional.absent();
            }

            @Override
            public Optional<Long> maxLong() {
                return Optional.absent();
            }

            @Override
            public Optional<List<String>> values() {
                return values;
            }

            @Override
            public Optional<List<String>> valueDescriptions() {
                return valueDescriptions;
            }
        };
    }

}
