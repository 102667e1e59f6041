/*
 * Adapts reflection into Sink objects that write a value into one captured host object, either by
 * assigning a Field directly or by calling a public method named exactly like the field.
 * Reflection failures during put are rethrown as IllegalArgumentException.
 */
package com.beldetia.apidiscovery;

import com.beldetia.calculations.io.Sink;
import com.google.common.base.Preconditions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Some stuff to make the discovery logic read shorter.
 */
final class Setters {

    private Setters() {
    }

    /**
     * Each put assigns straight to the field with no lookup and no null check, so the field's own
     * access rules decide whether the set succeeds.
     */
    static Sink wrapFieldAccess(final Object mutableHostObject, final Field parameterField) {
        return new Sink() {
            @Override
            public void put(Object value) throws IllegalStateException {
                try {
                    parameterField.set(mutableHostObject, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Internal error setting value " + value.toString(), e);
                }
            }
        };
    }

    static Sink wrapSetterMethod(final Object mutableHostObject, final Field parameterField) {
        final String fieldName = parameterField.getName();
        final Method setterMethod;
        try {
            // The lookup runs once, when the sink is made, so a missing method fails here and not
            // on the first put; getMethod sees only public methods, inherited ones included.
            setterMethod = mutableHostObject.getClass().getMethod(fieldName, parameterField.getType());
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No setter method found. " +
                    "Expected name: " + fieldName + ", expected parameter type: " +
                    parameterField.getType(), e);
        }

        return new Sink() {
            @Override
            public void put(Object value) throws IllegalStateException {
                // Null is refused with NullPointerException before any invocation is tried.
                Preconditions.checkNotNull(value);
                try {
                    setterMethod.invoke(mutableHostObject, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Internal error setting value " + value.toString(), e);
                } catch (InvocationTargetException e) {
                    throw new IllegalArgumentException("Internal error setting value " + value.toString(), e);
                }
            }
        };
    }

}
