/*
 * Implements IntListSet as the set with no elements, keeping no state. Queries answer as for an
 * empty set, and operations that would give a subset return this same instance. Accessors that
 * must name an element throw NoSuchElementException, while their "Or" variants return the caller's
 * fallback. Methods that write into a given BitSet, list or array leave it as it was, except
 * andTo, which clears it.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableSet;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

public final class EmptyIntListSetImpl implements IntListSet {

	@Override
	public Iterator<Integer> iterator() {
		return ImmutableSet.<Integer>of().iterator();
	}

	@Override
	public boolean contains(final int i) {
		return false;
	}

	@Override
	public boolean containsAll(final int[] elements) {
		// Returns true only for an empty argument, since every set contains the empty set.
		return elements.length == 0;
	}

	@Override
	public boolean containsAll(final IntListSet elements) {
		// True only when the argument has no elements either.
		return elements.isEmpty();
	}

	@Override
	public boolean containsAll(final BitSet elements) {
		return elements.isEmpty();
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public int sizeWithout(IntListSet other) {
		return 0;
	}

	@Override
	public int sizeWithout(int[] other) {
		return 0;
	}

	@Override
	public int sizeWithout(BitSet other) {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	/**
	 * Removing nothing from b leaves it unchanged.
	 */
	@Override
	public void andNotTo(final BitSet b) {
	}

	@Override
	public IntListSet without(IntListSet other) {
		return this;
	}

	@Override
	public IntListSet without(BitSet other) {
		return this;
	}

	@Override
	public IntListSet without(int[] other) {
		return this;
	}

	@Override
	public boolean intersects(final BitSet other) {
		return false;
	}

	@Override
	public boolean intersects(final IntListSet other) {
		return false;
	}

	@Override
	public boolean intersects(final int[] other) {
		return false;
	}

	@Override
	public int getFirst() {
		// There is no element to return, so this throws, as do get, max and min.
		throw new NoSuchElementException("Empty");
	}

	@Override
	public int get(final int index) {
		throw new NoSuchElementException("Empty");
	}

	@Override
	public int max() {
		throw new NoSuchElementException("Empty");
	}

	@Override
	public int maxOr(int valueForEmpty) {
		// The fallback is returned as given, e.g. maxOr(-1) gives -1.
		return valueForEmpty;
	}

	@Override
	public int min() {
		throw new NoSuchElementException("Empty");
	}

	@Override
	public int minOr(int valueForEmpty) {
		return valueForEmpty;
	}

	@Override
	public IntListSet without(int value) {
		return this;
	}

	@Override
	public BitSet toBitSet() {
		return new BitSet();
	}

	@Override
	public int[] toIntArray() {
		return new int[0];
	}

	@Override
	public void addAllTo(List<Integer> target) {
	}

	@Override
	public int indexOf(int value) {
		return -1;
	}

	@Override
	public IntListSet lookupMultiple(IntListSet values) {
		// An empty list of indexes maps to an empty result; any index would be out of range, so a
		// non-empty argument throws.
		if (values.isEmpty()) {
			return this;
		}
		throw new NoSuchElementException("Empty");
	}

	@Override
	public IntListSet ascending() {
		return this;
	}

	@Override
	public IntListSet intersection(int[] other) {
		return this;
	}

	@Override
	public IntListSet intersection(IntListSet other) {
		return this;
	}

	@Override
	public IntListSet intersection(BitSet other) {
		return this;
	}

	@Override
	public IntListSet append(IntListSet other) {
		// A non-empty other is copied through a new builder, so the result is a freshly built set
		// holding other's elements.
		if (other.isEmpty()) {
			return this;
		}
		final IntListSetBuilder b = IntListSets.buider();
		b.addAll(other);
		return b.build();
	}

	@Override
	public void andTo(BitSet b) {
		// Intersecting with the empty set leaves nothing, so every bit of b is cleared.
		b.clear();
	}

	@Override
	public void orTo(BitSet b) {
	}

	@Override
	public void copyIntsTo(int[] target, int destPos) {
	}

	@Override
	public void checkNoIntersection(IntListSet other, final String messagePrefix) {
	}

	@Override
	public int smallestMissingItem(int start) {
		// Nothing is present, so start itself is missing: start 5 gives 5.
		return start;
	}

	@Override
	public int smallestPresentItem(int start) {
		// -1 means no item is present from start on.
		return -1;
	}

	@Override
	public Iterator<Integer> iterateMissings(final int limit) {
		// Every number is missing, so this yields 0, 1, ..., limit-1: limit 3 gives 0, 1, 2, and a
		// limit of 0 or less gives nothing.
		return new AbstractIterator<Integer>() {
			int i = 0;

			@Override
			protected Integer computeNext() {
				final int ret = i;
				if (i >= limit)
					return endOfData();
				i++;
				return ret;
			}
		};
	}

	@Override
	public IntStream stream() {
		return IntStream.empty();
	}

	@Override
	public boolean bitSetEquals(BitSet b) {
		// Equal only to a BitSet with no bits set.
		return b.isEmpty();
	}

	@Override
	public boolean equalElements(IntListSet other) {
		return other.isEmpty();
	}

}
