/*
 * Keeps a mutable, ordered set of non-negative ints that callers fill and then turn into an
 * IntListSet with build(). Each element is stored twice. The list fixes iteration order and
 * positions, and the bit set answers membership, min, max and bitwise combination. Every mutating
 * method updates both in step, so they always hold the same elements. The without, intersection,
 * append, lookupMultiple and the BitSet/IntListSet containsAll overloads build a set from the
 * current state and delegate to it, which costs a fresh build on each call.
 */
package com.beldetia.calculations.sc.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Mutable builder keeping the insertion order in a list and the membership in a
 * bit set. Not synchronized.
 *
 */
final class IntListSetBuilderImpl implements IntListSetBuilder {

	/**
	 * Insertion order; get, indexOf, getFirst, iteration, hashCode and toString all read positions
	 * from here.
	 */
	private final List<Integer> ints;
	/**
	 * Same elements as ints, used for constant-time membership; BitSet rejects negative values
	 * with IndexOutOfBoundsException.
	 */
	private final BitSet bits;

	IntListSetBuilderImpl() {
		this.ints = new ArrayList<>();
		this.bits = new BitSet();
	}

	/**
	 * nextSetBit walks upward, so the list comes out ascending: a set holding 5, 1 and 3 yields
	 * [1, 3, 5].
	 */
	IntListSetBuilderImpl(BitSet b) {
		this.bits = (BitSet) b.clone();
		this.ints = new ArrayList<>(b.cardinality());
		for (int i = b.nextSetBit(0); i >= 0; i = b.nextSetBit(i + 1)) {
			ints.add(i);
		}
	}

	IntListSetBuilderImpl(IntListSet s) {
		this.bits = s.toBitSet();
		this.ints = new ArrayList<>(s.size());
		s.addAllTo(ints);
	}

	/**
	 * Stores the given structures without copying; duplicate() passes freshly copied ones so the
	 * two builders stay independent.
	 */
	private IntListSetBuilderImpl(List<Integer> ints, BitSet bits) {
		this.ints = ints;
		this.bits = bits;
	}

	@Override
	public IntListSetBuilder add(int i) {
		// A value already present keeps its original position and the call changes nothing.
		if (bits.get(i)) {
			return this;
		}
		bits.set(i);
		ints.add(i);
		return this;
	}

	@Override
	public IntListSetBuilder prepend(int i) {
		if (bits.get(i)) {
			return this;
		}
		bits.set(i);
		// Inserting at index 0 shifts every existing element, so repeated prepends cost linear
		// time each.
		ints.add(0, i);
		return this;
	}

	@Override
	public IntListSetBuilder addUnique(int i) throws IllegalArgumentException {
		// Rejects duplicates before touching either structure, so a failed call leaves the builder
		// unchanged.
		if (bits.get(i)) {
			throw new IllegalArgumentException("Value " + i + " is already present");
		}
		bits.set(i);
		ints.add(i);
		return this;
	}

	@Override
	public IntListSetBuilder prependUnique(int i) throws IllegalArgumentException {
		if (bits.get(i)) {
			throw new IllegalArgumentException("Value " + i + " is already present");
		}
		bits.set(i);
		ints.add(0, i);
		return this;
	}

	@Override
	public IntListSetBuilder addRange(int startInclusive, int endExclusive) {
		// start equal to end is an empty range and adds nothing; addRange(2, 5) appends 2, 3, 4 in
		// that order, skipping values already present.
		if (startInclusive > endExclusive || startInclusive < 0) {
			throw new IllegalArgumentException("Invalud range, startInclusive: "
					+ startInclusive + ", endExclusive: " + endExclusive);
		}
		for (int i = startInclusive; i < endExclusive; i++) {
			add(i);
		}
		return this;
	}

	@Override
	public IntListSetBuilder addAll(BitSet b) {
		for (int i = b.nextSetBit(0); i >= 0; i = b.nextSetBit(i + 1)) {
			add(i);
		}
		return this;
	}

	@Override
	public IntListSetBuilder addAll(int[] i) {
		for (int j : i) {
			add(j);
		}
		return this;
	}

	@Override
	public IntListSetBuilder addAll(IntListSet i) {
		for (int j : i) {
			add(j);
		}
		return this;
	}

	@Override
	public IntListSetBuilder remove(int i) {
		bits.clear(i);
		// The cast selects List.remove(Object), removing the value rather than the element at
		// index i; an absent value leaves both structures unchanged.
		ints.remove((Integer) i);
		return this;
	}

	@Override
	public IntListSetBuilder removeAll(int[] e) {
		for (int i : e) {
			remove(i);
		}
		return this;
	}

	@Override
	public IntListSetBuilder removeAll(BitSet b) {
		for (int i = b.nextSetBit(0); i >= 0; i = b.nextSetBit(i + 1)) {
			remove(i);
		}
		return this;
	}

	@Override
	public IntListSetBuilder removeAll(IntListSet e) {
		for (int i : e) {
			remove(i);
		}
		return this;
	}

	@Override
	public int removeLast() throws NoSuchElementException {
		if (isEmpty()) {
			throw new NoSuchElementException("Empty");
		}
		// Removing from the end of the list avoids shifting, and the removed value is then cleared
		// from the bit set.
		int ret = ints.remove(ints.size() - 1);
		bits.clear(ret);
		return ret;
	}

	@Override
	public IntListSet build() {
		return IntListSets.of(ints);
	}

	@Override
	public boolean contains(int i) {
		return bits.get(i);
	}

	@Override
	public boolean containsAll(int[] elements) {
		for (int i : elements) {
			if (!bits.get(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int size() {
		return ints.size();
	}

	@Override
	public int sizeWithout(BitSet other) {
		// Works on a copy so this builder's own bits stay untouched.
		BitSet ret = toBitSet();
		ret.andNot(other);
		return ret.cardinality();
	}

	@Override
	public int sizeWithout(int[] other) {
		int ret = size();
		// Each entry of other that is a member lowers the count by one.
		for (int i : other) {
			if (bits.get(i)) {
				ret--;
			}
		}
		return ret;
	}

	@Override
	public int sizeWithout(IntListSet other) {
		BitSet ret = toBitSet();
		// other clears its own elements from the copy, leaving only this builder's elements that
		// other lacks.
		other.andNotTo(ret);
		return ret.cardinality();
	}

	@Override
	public boolean isEmpty() {
		return ints.isEmpty();
	}

	@Override
	public Iterator<Integer> iterator() {
		return ints.iterator();
	}

	@Override
	public IntStream stream() {
		// Streams a fresh array, so later changes to the builder do not reach an already created
		// stream.
		return Arrays.stream(toIntArray());
	}

	public Stream<Integer> streamOfIntegers() {
		return ints.stream();
	}

	@Override
	public void andNotTo(BitSet b) {
		b.andNot(bits);
	}

	@Override
	public IntListSet without(IntListSet other) {
		return build().without(other);
	}

	@Override
	public int hashCode() {
		// Hashes the list, matching equals, which compares elements in order.
		return ints.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof IntListSet)) {
			return false;
		}
		IntListSet other = (IntListSet) obj;
		if (other.size() != this.size()) {
			return false;
		}
		Iterator<Integer> tit = iterator();
		Iterator<Integer> oit = other.iterator();
		while (true) {
			if (!tit.hasNext() && !oit.hasNext()) {
				return true;
			}
			if (tit.hasNext() != oit.hasNext()) {
				// Sizes already matched, so iterators running out at different times means one
				// side changed during the comparison.
				throw new ConcurrentModificationException();
			}
			if (!tit.next().equals(oit.next())) {
				return false;
			}
		}
	}

	@Override
	public String toString() {
		return ints.toString();
	}

	@Override
	public boolean intersects(BitSet other) {
		return bits.intersects(other);
	}

	@Override
	public boolean intersects(IntListSet other) {
		return other.intersects(bits);
	}

	@Override
	public boolean intersects(int[] other) {
		for (int i : other) {
			if (bits.get(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getFirst() {
		// On an empty builder this throws IndexOutOfBoundsException from the list.
		return ints.get(0);
	}

	@Override
	public IntListSet without(int value) {
		return build().without(value);
	}

	@Override
	public IntListSet without(BitSet other) {
		return build().without(other);
	}

	@Override
	public IntListSet without(int[] other) {
		return build().without(other);
	}

	@Override
	public BitSet toBitSet() {
		return (BitSet) bits.clone();
	}

	@Override
	public int indexOf(int value) {
		for (int i = 0; i < ints.size(); i++) {
			// The Integer from the list is unboxed, so values are compared numerically rather than
			// by reference.
			if (value == ints.get(i)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public IntListSet lookupMultiple(IntListSet values) {
		return build().lookupMultiple(values);
	}

	@Override
	public IntListSet ascending() {
		// Built from the bit set alone, so insertion order is dropped in favour of ascending
		// order.
		return IntListSets.of(bits);
	}

	@Override
	public IntListSetBuilder duplicate() {
		List<Integer> i = new ArrayList<>(this.ints);
		BitSet b = (BitSet) this.bits.clone();
		return new IntListSetBuilderImpl(i, b);
	}

	@Override
	public int[] toIntArray() {
		int[] ret = new int[ints.size()];
		int p = 0;
		for (int i : ints) {
			ret[p++] = i;
		}
		return ret;
	}

	@Override
	public void addAllTo(List<Integer> target) {
		target.addAll(ints);
	}

	@Override
	public void andTo(BitSet b) {
		b.and(bits);
	}

	@Override
	public IntListSet intersection(IntListSet other) {
		return build().intersection(other);
	}

	@Override
	public IntListSet intersection(int[] other) {
		return build().intersection(other);
	}

	@Override
	public IntListSet intersection(BitSet other) {
		return build().intersection(other);
	}

	@Override
	public int get(int index) {
		return ints.get(index);
	}

	@Override
	public IntListSet append(IntListSet other) {
		return build().append(other);
	}

	@Override
	public void orTo(BitSet b) {
		b.or(bits);
	}

	@Override
	public void copyIntsTo(int[] target, int destPos) {
		// No bounds check: target needs size() free slots from destPos, or an
		// ArrayIndexOutOfBoundsException occurs after a partial copy.
		int p = destPos;
		for (int i : ints) {
			target[p++] = i;
		}
	}

	@Override
	public void checkNoIntersection(IntListSet other, String messagePrefix) {
		if (intersects(other)) {
			throw new IllegalArgumentException(messagePrefix + " " + intersection(other));
		}
	}

	@Override
	public int smallestMissingItem(int start) {
		// Returns start itself when start is absent: with elements {0, 1, 3}, start 0 gives 2 and
		// start 3 gives 4.
		return bits.nextClearBit(start);
	}

	@Override
	public int smallestPresentItem(int start) {
		return bits.nextSetBit(start);
	}

	@Override
	public Iterator<Integer> iterateMissings(int limit) {
		return IntListSets.iterateMissing(this, limit);
	}

	@Override
	public boolean bitSetEquals(BitSet b) {
		// BitSet equality looks only at set bits, so order in the list plays no part.
		return bits.equals(b);
	}

	@Override
	public boolean equalElements(IntListSet other) {
		return other.bitSetEquals(bits);
	}

	@Override
	public int max() {
		if (bits.isEmpty()) {
			throw new NoSuchElementException("Empty");
		}
		// length() is the highest set bit plus one: for {2, 7} it is 8, giving 7.
		return bits.length() - 1;
	}

	@Override
	public int maxOr(int valueForEmpty) {
		return bits.isEmpty() ? valueForEmpty : bits.length() - 1;
	}

	@Override
	public int min() {
		if (bits.isEmpty()) {
			throw new NoSuchElementException("Empty");
		}
		return bits.nextSetBit(0);
	}

	@Override
	public int minOr(int valueForEmpty) {
		return bits.isEmpty() ? valueForEmpty : bits.nextSetBit(0);
	}

	@Override
	public boolean containsAll(BitSet elements) {
		return build().containsAll(elements);
	}

	@Override
	public boolean containsAll(IntListSet elements) {
		return build().containsAll(elements);
	}

}
