/*
 * Holds an immutable, ordered set of non-negative ints as an array in element order plus a bit set
 * with the same members. Public constructors either reject repeated values or take order from a
 * bit set, which makes it ascending. without and intersection pick the kept elements by scanning
 * the array against a filtered bit set, so they keep this set's relative order. append places this
 * set's elements before other's. Several operations return this when nothing would change. equals
 * and hashCode depend on order, while bitSetEquals and equalElements compare membership only.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.collect.AbstractIterator;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

/**
 *
 * Immutable implementation backed by an int array and a bit set.
 *
 */
final class IntListSetImpl implements IntListSet {

	static final long serialVersionUID = 0L;

	private final BitSet backingBitSet;// same elements as backingInts, for membership tests
	/**
	 * Elements in their fixed order; toIntArray hands out a copy rather than this array.
	 */
	private final int[] backingInts;

	public IntListSetImpl(BitSet bitset) {
		// Cloned so later changes to the caller's bit set do not reach this set; the array is
		// filled in ascending order.
		this.backingBitSet = (BitSet) bitset.clone();
		this.backingInts = new int[backingBitSet.cardinality()];
		int p = 0;
		for (int i = backingBitSet.nextSetBit(0); i >= 0; i = backingBitSet.nextSetBit(i + 1)) {
			backingInts[p++] = i;
		}
	}

	public IntListSetImpl(int[] ints) {
		// The constructor argument is only a size hint; a repeated value such as the second 3 in
		// [3, 1, 3] throws, and a negative one throws IndexOutOfBoundsException from BitSet.
		this.backingBitSet = new BitSet(ints.length);
		this.backingInts = new int[ints.length];
		int p = 0;
		for (int i : ints) {
			if (backingBitSet.get(i)) {
				throw new IllegalArgumentException("Value " + i + " contained multipe times in " + Arrays.toString(ints));
			}
			backingBitSet.set(i);
			backingInts[p++] = i;
		}
	}

	public IntListSetImpl(Collection<Integer> ints) {
		this.backingBitSet = new BitSet(ints.size());
		this.backingInts = new int[ints.size()];
		int p = 0;
		// Each element is unboxed, so a null entry fails here; duplicates throw as in the array
		// constructor.
		for (int i : ints) {
			if (backingBitSet.get(i)) {
				throw new IllegalArgumentException("Value " + i + " contained multipe times in " + ints.toString());
			}
			backingBitSet.set(i);
			backingInts[p++] = i;
		}
	}

	/**
	 * Stores both arguments without copying or checking, so callers must pass a duplicate-free
	 * array and a bit set with exactly its elements, and must not change either afterwards.
	 */
	IntListSetImpl(int[] ints, BitSet bits) {
		this.backingInts = ints;
		this.backingBitSet = bits;
	}

	@Override
	public Iterator<Integer> iterator() {
		// Guava's AbstractIterator does not support remove, so iteration cannot alter the backing
		// array.
		return new AbstractIterator<Integer>() {
			int pos = 0;
			@Override
			protected Integer computeNext() {
				if (pos >= backingInts.length) {
					return endOfData();
				}
				return backingInts[pos++];
			}

		};
	}

	@Override
	public IntStream stream() {
		return Arrays.stream(backingInts);
	}

	@Override
	public String toString() {
		return Arrays.toString(backingInts);
	}

	@Override
	public boolean contains(int i) {
		return backingBitSet.get(i);
	}

	@Override
	public boolean containsAll(int[] elements) {
		for (int i : elements) {
			if (!backingBitSet.get(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int size() {
		return backingInts.length;
	}

	@Override
	public int sizeWithout(BitSet other) {
		BitSet ret = toBitSet();
		ret.andNot(other);
		return ret.cardinality();
	}

	@Override
	public int sizeWithout(int[] other) {
		int ret = size();
		for (int i : other) {
			if (backingBitSet.get(i)) {
				ret--;
			}
		}
		return ret;
	}

	@Override
	public int sizeWithout(IntListSet other) {
		BitSet ret = toBitSet();
		other.andNotTo(ret);
		return ret.cardinality();
	}

	@Override
	public boolean isEmpty() {
		return backingInts.length == 0;
	}

	@Override
	public void andNotTo(BitSet b) {
		b.andNot(backingBitSet);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.backingInts);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Fast path for two instances of this class: compares the arrays directly, which checks
		// both order and length.
		if (obj instanceof IntListSetImpl) {
			return Arrays.equals(this.backingInts, ((IntListSetImpl) obj).backingInts);
		}
		if (!(obj instanceof IntListSet)) {
			return false;
		}
		IntListSet other = (IntListSet) obj;
		if (other.size() != this.size()) {
			return false;
		}
		Iterator<Integer> it = other.iterator();
		// For other IntListSet types, compares in iteration order, so a builder holding the same
		// values in the same order is equal.
		for (int i = 0; i < backingInts.length; i++) {
			if (!it.hasNext()) {
				throw new ConcurrentModificationException();
			}
			if (backingInts[i] != it.next()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public IntListSet without(IntListSet other) {
		if (other.isEmpty()) {
			return this;
		}
		// If clearing other's elements removes nothing, the cardinality matches size() and this is
		// returned; otherwise [4, 1, 6] without {1, 9} keeps {4, 6} and the scan yields [4, 6].
		BitSet selected = (BitSet) backingBitSet.clone();
		other.andNotTo(selected);
		if (selected.cardinality() == size()) {
			return this;
		}
		int[] ret = new int[selected.cardinality()];
		int p = 0;
		for (int i : backingInts) {
			if (selected.get(i)) {
				ret[p++] = i;
			}
		}
		return new IntListSetImpl(ret, selected);
	}

	@Override
	public boolean intersects(BitSet other) {
		return backingBitSet.intersects(other);
	}

	@Override
	public boolean intersects(IntListSet other) {
		return other.intersects(backingBitSet);
	}

	@Override
	public boolean intersects(int[] other) {
		for (int o : other) {
			if (backingBitSet.get(o)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getFirst() {
		if (isEmpty()) {
			throw new NoSuchElementException("Empty");
		}
		return backingInts[0];
	}

	@Override
	public IntListSet without(int value) {
		if (!contains(value)) {
			return this;
		}
		// contains() was checked above, so exactly one slot is dropped.
		int[] ret = new int[backingInts.length - 1];
		int p = 0;
		for (int i : backingInts) {
			if (i != value) {
				ret[p++] = i;
			}
		}
		BitSet rbs = (BitSet) this.backingBitSet.clone();
		rbs.clear(value);
		return new IntListSetImpl(ret, rbs);
	}

	@Override
	public IntListSet without(int[] other) {
		if (!intersects(other)) {
			return this;
		}
		// Goes through a builder, whose removal is per value, only after intersects confirms
		// something will actually be removed.
		IntListSetBuilder b = new IntListSetBuilderImpl(this);
		b.removeAll(other);
		return b.build();
	}

	@Override
	public IntListSet without(BitSet other) {
		if (!intersects(other)) {
			return this;
		}
		IntListSetBuilder b = new IntListSetBuilderImpl(this);
		b.removeAll(other);
		return b.build();
	}

	@Override
	public BitSet toBitSet() {
		return (BitSet) backingBitSet.clone();
	}

	@Override
	public IntListSet ascending() {
		return IntListSets.of(backingBitSet);
	}

	@Override
	public int indexOf(int value) {
		for (int i = 0; i < backingInts.length; i++) {
			if (backingInts[i] == value) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public IntListSet lookupMultiple(IntListSet values) {
		// Maps each value to its position here, in values' order: for this [7, 3, 9] and values
		// [9, 7] the result is [2, 0]; a value absent here throws.
		IntListSetBuilder b = IntListSets.buider();
		for (int i : values) {
			int ii = indexOf(i);
			if (ii < 0) {
				throw new NoSuchElementException("Value not found " + i);
			}
			b.add(ii);
		}
		return b.build();
	}

	@Override
	public int[] toIntArray() {
		int[] ret = new int[backingInts.length];
		System.arraycopy(backingInts, 0, ret, 0, ret.length);
		return ret;
	}

	@Override
	public void addAllTo(List<Integer> target) {
		for (int i : backingInts) {
			target.add(i);
		}
	}

	@Override
	public void andTo(BitSet b) {
		b.and(backingBitSet);
	}

	@Override
	public IntListSet intersection(IntListSet other) {
		// Disjoint sets yield the shared empty result without allocating; otherwise other narrows
		// a clone of the bit set.
		if (!intersects(other)) {
			return IntListSets.empty();
		}
		BitSet nb = (BitSet) backingBitSet.clone();
		other.andTo(nb);
		int[] ni = new int[nb.cardinality()];
		int p = 0;
		for (int i : backingInts) {
			if (nb.get(i)) {
				ni[p++] = i;
			}
		}
		return new IntListSetImpl(ni, nb);
	}

	@Override
	public IntListSet intersection(int[] other) {
		if (!intersects(other)) {
			return IntListSets.empty();
		}
		// Order comes from this set, not from other: [5, 2, 8] intersected with [8, 5] gives [5,
		// 8].
		BitSet nb = new BitSet();
		for (int i : other) {
			nb.set(i);
		}
		nb.and(backingBitSet);
		int[] ni = new int[nb.cardinality()];
		int p = 0;
		for (int i : backingInts) {
			if (nb.get(i)) {
				ni[p++] = i;
			}
		}
		return new IntListSetImpl(ni, nb);
	}

	@Override
	public IntListSet intersection(BitSet other) {
		if (!intersects(other)) {
			return IntListSets.empty();
		}
		BitSet nb = (BitSet) backingBitSet.clone();
		nb.and(other);
		int[] ni = new int[nb.cardinality()];
		int p = 0;
		for (int i : backingInts) {
			if (nb.get(i)) {
				ni[p++] = i;
			}
		}
		return new IntListSetImpl(ni, nb);
	}

	@Override
	public int get(int index) {
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
		return backingInts[index];
	}

	@Override
	public void orTo(BitSet b) {
		b.or(backingBitSet);
	}

	@Override
	public void copyIntsTo(int[] target, int destPos) {
		// target needs size() free slots starting at destPos.
		System.arraycopy(backingInts, 0, target, destPos, backingInts.length);
	}

	@Override
	public IntListSet append(IntListSet other) {
		if (other.isEmpty()) {
			return this;
		}
		// The two sets must be disjoint; [3, 1] appended with [2] gives [3, 1, 2].
		if (intersects(other)) {
			throw new IllegalArgumentException("Duplicate elements: " + intersection(other).toString());
		}
		BitSet nb = this.toBitSet();
		other.orTo(nb);
		int[] ni = new int[this.size() + other.size()];
		this.copyIntsTo(ni, 0);
		other.copyIntsTo(ni, this.size());
		return new IntListSetImpl(ni, nb);
	}

	@Override
	public void checkNoIntersection(IntListSet other, String messagePrefix) {
		if (intersects(other)) {
			throw new IllegalArgumentException(messagePrefix + " " + intersection(other).toString());
		}
	}

	@Override
	public int smallestMissingItem(int start) {
		return backingBitSet.nextClearBit(start);
	}

	@Override
	public int smallestPresentItem(int start) {
		return backingBitSet.nextSetBit(start);
	}

	@Override
	public Iterator<Integer> iterateMissings(int limit) {
		return new AbstractIterator<Integer>() {
			// Yields absent values below limit in ascending order: with elements {0, 2} and limit
			// 5 it yields 1, 3, 4.
			private int i = backingBitSet.nextClearBit(0);
			@Override
			protected Integer computeNext() {
				int ret = i;
				// limit is exclusive; because nextClearBit never runs out, this is the only
				// stopping point.
				if (i >= limit) {
					return endOfData();
				}
				i = backingBitSet.nextClearBit(i + 1);
				return ret;
			}
		};
	}

	@Override
	public boolean bitSetEquals(BitSet b) {
		return backingBitSet.equals(b);
	}

	@Override
	public boolean equalElements(IntListSet other) {
		return other.bitSetEquals(backingBitSet);
	}

	@Override
	public int max() {
		if (backingBitSet.isEmpty()) {
			throw new NoSuchElementException("Empty");
		}
		// length() is the highest set bit plus one, so the result is the largest element.
		return backingBitSet.length() - 1;
	}

	@Override
	public int maxOr(int valueForEmpty) {
		return backingBitSet.isEmpty() ? valueForEmpty : backingBitSet.length() - 1;
	}

	@Override
	public int min() {
		if (backingBitSet.isEmpty()) {
			throw new NoSuchElementException("Empty");
		}
		return backingBitSet.nextSetBit(0);
	}

	@Override
	public int minOr(int valueForEmpty) {
		return backingBitSet.isEmpty() ? valueForEmpty : backingBitSet.nextSetBit(0);
	}

	@Override
	public boolean containsAll(BitSet elements) {
		// Clears this set's elements from a copy of elements; anything left over is absent here.
		BitSet b = (BitSet) elements.clone();
		b.andNot(this.backingBitSet);
		return b.isEmpty();
	}

	@Override
	public boolean containsAll(IntListSet elements) {
		// Iterates the other set and tests each element's membership in the bit set, so only
		// membership matters and order does not.
		for (int i : elements) {
			if (!this.contains(i)) {
				return false;
			}
		}
		return true;
	}
}
