package com.beldetia.apidiscovery;

import com.beldetia.apidiscovery.annotations.Description;
import com.beldetia.apidiscovery.annotations.Parameter;
import com.beldetia.apidiscovery.linenote.ChoiceParameterType;
import com.beldetia.calculations.io.Sink;
import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;
import com.google.common.base.Optional;

import java.lang.reflect.Field;

/**
 * One {@link Parameter} field of a host object: its type, bounds and names, reading it on any
 * instance and writing it on the host the wrapper is bound to.
 */
@PublicAPI
@Beta
public final class ParameterWrapper {

    private final Field field;
    private final Parameter parameter;
    private final Description description;
    private final Sink<Object> setter;

    @SuppressWarnings("unchecked")
    ParameterWrapper(Object host, Field field, ParameterSetMode mode) {
        this.field = field;
        this.parameter = field.getAnnotation(Parameter.class);
        this.description = field.getAnnotation(Description.class);
        // Needed so getCurrentValueOn can read private fields and FIELD mode can write them.
        field.setAccessible(true);
        // The sink is bound to this host once. setValue always writes there, while
        // getCurrentValueOn reads whatever target it is given.
        this.setter = mode == ParameterSetMode.FIELD
                ? Setters.wrapFieldAccess(host, field)
                : Setters.wrapSetterMethod(host, field);
    }

    /**
     * The kind of value the field holds; other field types are not supported.
     */
    public ChoiceParameterType getType() {
        // A primitive and its boxed type map to the same kind.
        Class<?> c = field.getType();
        if (c == boolean.class || c == Boolean.class) {
            return ChoiceParameterType.BOOLEAN;
        } else if (c == int.class || c == Integer.class) {
            return ChoiceParameterType.INTEGER;
        } else if (c == long.class || c == Long.class) {
            return ChoiceParameterType.LONG;
        } else if (c == double.class || c == Double.class) {
            return ChoiceParameterType.DOUBLE;
        } else if (c == String.class) {
            return ChoiceParameterType.STRING;
        } else if (c.isEnum()) {
            return ChoiceParameterType.ENUM;
        }
        // This is thrown on each call rather than at construction, so an unsupported field only
        // fails when its type is asked for.
        throw new IllegalArgumentException("Unsupported parameter type: " + c + " of " + field.getName());
    }

    public Class<?> getParameterClass() {
        return field.getType();
    }

    @SuppressWarnings("unchecked")
    public Class<? extends Enum<?>> getEnumParameterClass() {
        if (!field.getType().isEnum()) {
            throw new IllegalStateException("Not an enum parameter: " + field.getName());
        }
        return (Class<? extends Enum<?>>) field.getType();
    }

    /**
     * Bounds are absent where the annotation keeps its default.
     */
    public Optional<Double> getMinDouble() {
        // Infinity is the annotation default, so a bound set explicitly to infinity reads as
        // absent too.
        return parameter.minDouble() == Double.NEGATIVE_INFINITY ? Optional.<Double>absent() : Optional.of(parameter.minDouble());
    }

    public Optional<Double> getMaxDouble() {
        return parameter.maxDouble() == Double.POSITIVE_INFINITY ? Optional.<Double>absent() : Optional.of(parameter.maxDouble());
    }

    public Optional<Long> getMinLong() {
        // An explicit Long.MIN_VALUE or Long.MAX_VALUE is indistinguishable from no bound. Int
        // fields use these long bounds as well.
        return parameter.minLong() == Long.MIN_VALUE ? Optional.<Long>absent() : Optional.of(parameter.minLong());
    }

    public Optional<Long> getMaxLong() {
        return parameter.maxLong() == Long.MAX_VALUE ? Optional.<Long>absent() : Optional.of(parameter.maxLong());
    }

    /**
     * The short name of the field's description, or the field's name.
     */
    public String getShortName() {
        return description != null ? description.shortName() : field.getName();
    }

    /**
     * The description of the field, or empty.
     */
    public String getDetailedDescription() {
        return description != null ? description.description() : "";
    }

    /**
     * Reads this parameter on the given instance of the host's type.
     */
    public Object getCurrentValueOn(Object target) {
        try {
            // Primitive values come back boxed. A target whose class lacks this field makes
            // reflection throw IllegalArgumentException, which is not caught here.
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot read parameter " + field.getName(), e);
        }
    }

    /**
     * Writes the value into the bound host.
     */
    public void setValue(Object value) {
        setter.put(value);
    }

    /**
     * Package-private. Discovery sorts by it.
     */
    int order() {
        return parameter.order();
    }

}
