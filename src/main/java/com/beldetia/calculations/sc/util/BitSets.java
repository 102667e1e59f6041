/*
 * Static helpers that build BitSets from int arrays, read their set bits back out in ascending
 * order, and intersect them without touching the inputs.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.collect.AbstractIterator;

import java.util.BitSet;
import java.util.Iterator;

public final class BitSets {

	private BitSets() {
	}

	/**
	 * A negative value makes BitSet.set throw IndexOutOfBoundsException.
	 */
	public static BitSet of(final int[] ints) {
		final BitSet ret = new BitSet();
		for (final int i : ints) {
			ret.set(i);
		}
		return ret;
	}
	
	public static BitSet intersection(final BitSet a, final BitSet b) {
		// Cloning a first leaves both arguments unchanged.
		final BitSet ac = (BitSet) a.clone();
		ac.and(b);
		return ac;
	}

	public static Iterator<Integer> iterateBits(final BitSet b) {
		return new AbstractIterator<Integer>() {
			// Reads b live, so changes to b during iteration affect the bits still to come.
			private int p = b.nextSetBit(0);

			@Override
			protected Integer computeNext() {
				// nextSetBit returns -1 once no set bit remains.
				if (p < 0)
					return endOfData();
				final int ret = p;
				p = b.nextSetBit(p + 1);
				return ret;
			}
		};
	}

	public static Iterable<Integer> iterate(final BitSet b) {
		return new Iterable<Integer>() {

			@Override
			public Iterator<Integer> iterator() {
				// A fresh iterator per call lets the Iterable be looped over more than once.
				return iterateBits(b);
			}
		};
	}

	public static BitSet first(int count) {
		final BitSet ret = new BitSet(count);
		// Sets bits 0..count-1, so 3 gives {0,1,2} and 0 gives an empty set.
		ret.set(0, count);
		return ret;
	}

	/**
	 * @return set bits
	 */
	public static int[] toInts(BitSet b) {
		// Sized by cardinality and filled in ascending order, so {5,2} gives [2,5].
		final int[] ret = new int[b.cardinality()];
		int p = 0;
		for (int i = b.nextSetBit(0); i >= 0; i = b.nextSetBit(i + 1)) {
			ret[p++] = i;
		}
		return ret;
	}

	/**
	 * Adds to whatever bits are already set, with no clearing first.
	 */
	public static void setAll(final BitSet bitSet, final int[] indicesToSet) {
		for (final int i : indicesToSet) {
			bitSet.set(i);
		}
	}

}
