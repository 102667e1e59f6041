package com.beldetia.calculations.sc.util;

import java.util.Arrays;
import java.util.List;

public final class IntArrays {

	private IntArrays() {
	}

	/**
	 * True if some value occurs more than once in the array.
	 */
	public static boolean containsDuplicate(final int[] ints) {
		// An empty array gives 0 distinct values out of 0, so false; {1, 2, 1} gives 2 distinct
		// out of 3, so true.
		return Arrays.stream(ints).distinct().count() != ints.length;
	}

	/**
	 * Unboxes the list in order; a null element throws NullPointerException.
	 */
	public static int[] toIntArray(final List<Integer> list) {
		final int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}
}
