/*
 * Renders any object as text, descending by reflection into arrays of any element type, including
 * primitive and nested arrays. A null argument throws NullPointerException from the precondition
 * check.
 */
package com.beldetia.calculations.util;

import com.google.common.annotations.Beta;
import com.google.common.base.Preconditions;

import java.lang.reflect.Array;

@Beta
public final class ToStrings {
    private ToStrings(){}

    /**
     * Unlike the regular {@link java.util.Arrays#toString(Object[])} method,
     * handles nested arrays and arrays of primitives recursively.
     */
    public static String arrayAwareToString(Object o) {
        Preconditions.checkNotNull(o);
        if (!o.getClass().isArray()) {
            return o.toString();
        }
        final StringBuilder ret = new StringBuilder();
        ret.append('{');
        int len = Array.getLength(o);
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                ret.append(", ");
            }
            // Null elements print as null; non-array elements use their own toString, so new
            // int[][]{{1, 2}, {3}} gives {{1, 2}, {3}}.
            ret.append(Array.get(o, i) == null ? "null" : arrayAwareToString(Array.get(o, i)));
        }
        ret.append('}');
        return ret.toString();
    }
    
}
