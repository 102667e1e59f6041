package com.beldetia.apidiscovery;

import com.beldetia.apidiscovery.annotations.Description;
import com.beldetia.apidiscovery.annotations.Parameter;
import com.beldetia.apidiscovery.annotations.Parametrized;
import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the annotated instances and parameters of classes.
 */
@PublicAPI
@Beta
public final class Discovery {

    private Discovery() {
    }

    /**
     * The constants of an enum in declaration order, each with the names of its {@link Description}.
     */
    public static <E> List<InstanceWrapper<E>> listInstances(Class<E> type) {
        // getEnumConstants returns null for any class that is not an enum, so the check rejects
        // plain classes before the loop.
        E[] constants = type.getEnumConstants();
        if (constants == null) {
            throw new IllegalArgumentException("Not an enum: " + type);
        }
        List<InstanceWrapper<E>> ret = new ArrayList<InstanceWrapper<E>>();
        for (E constant : constants) {
            // The constant's name() equals the name of its public static field, which is what
            // getField needs to reach the Description on the declaration.
            String name = ((Enum<?>) constant).name();
            Description d;
            try {
                d = type.getField(name).getAnnotation(Description.class);
            } catch (NoSuchFieldException e) {
                // Every enum constant is a public field of its enum type, so this branch means the
                // class and its constants disagree.
                throw new IllegalStateException(e);
            }
            ret.add(new InstanceWrapper<E>(constant, d != null ? d.shortName() : name, d != null ? d.description() : ""));
        }
        return ret;
    }

    /**
     * The {@link Parameter} fields of the host (its superclasses' first), sorted by order, each bound to
     * the host and set as its class's {@link Parametrized} says.
     */
    public static List<ParameterWrapper> listParameters(Object host) {
        Parametrized p = host.getClass().getAnnotation(Parametrized.class);
        // The mode comes from the host's runtime class. Without Parametrized, setter methods are
        // used.
        ParameterSetMode mode = p != null ? p.parameterSetMode() : ParameterSetMode.SETTERMETHOD;
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        // Inserting each class at index 0 puts the topmost superclass first. Object itself is
        // never scanned.
        for (Class<?> c = host.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<ParameterWrapper> ret = new ArrayList<ParameterWrapper>();
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Parameter.class)) {
                    ret.add(new ParameterWrapper(host, f, mode));
                }
            }
        }
        // List.sort is stable, so parameters with equal order keep the superclass-first position
        // they were collected in.
        ret.sort(Comparator.comparingInt(ParameterWrapper::order));
        return ret;
    }

}
