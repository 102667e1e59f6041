/*
 * Copies a two-dimensional int array row by row, so the copy shares no row array with the
 * original.
 */
package com.beldetia.calculations.util;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * Utility library for general Java-level helper methods.
 */

public final class U {

    private U(){}
    
    public static int[][] deepCopyOf(int[][] original) {
        Preconditions.checkNotNull(original);
        final int[][] ret = new int[original.length][];
        for (int i = 0; i < original.length; i++) {
            // A null row fails with NullPointerException rather than being copied as null.
            Preconditions.checkNotNull(original[i]);
            ret[i] = Arrays.copyOf(original[i], original[i].length);
        }
        return ret;
    }
    
}
