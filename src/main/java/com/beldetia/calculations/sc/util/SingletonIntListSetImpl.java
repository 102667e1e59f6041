/*
 * A set of exactly one non-negative int that answers every IntListSet query by comparing against
 * that single value. Results that would be empty come from IntListSets.empty(), and results equal
 * to this set return this instance. append builds a general IntListSetImpl from an int array and a
 * BitSet that are filled in step.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

public final class SingletonIntListSetImpl implements IntListSet {
	
	private final int v;
	
	SingletonIntListSetImpl(final int v) {
		super();
		// Rejecting negative values lets toBitSet and orTo set the bit directly.
		if (v < 0) throw new IllegalArgumentException();
		this.v = v;
	}

	@Override
	public boolean contains(int i) {
		return i == v;
	}

	@Override
	public boolean containsAll(int[] elements) {
		return elements.length == 1 && elements[0] == v;
	}

	@Override
	public boolean containsAll(IntListSet elements) {
		return elements.size() == 1 && elements.contains(v);
	}

	@Override
	public boolean containsAll(BitSet elements) {
		return elements.get(v) && elements.cardinality() == 1;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public int sizeWithout(IntListSet other) {
		return (other.contains(v)) ? 0 : 1;
	}

	@Override
	public int sizeWithout(int[] other) {
		for (int i : other) {
			if (i == v) return 0;
		}
		return 1;
	}

	@Override
	public int sizeWithout(BitSet other) {
		return (other.get(v)) ? 0 : 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void andNotTo(BitSet b) {
		b.clear(v);
	}

	@Override
	public IntListSet without(IntListSet other) {
		return (other.contains(v)) ? IntListSets.empty() : this;
	}

	@Override
	public IntListSet without(BitSet other) {
		return other.get(v) ? IntListSets.empty() : this;
	}

	@Override
	public IntListSet without(int[] other) {
		return (sizeWithout(other) == 0) ? IntListSets.empty() : this;
	}

	@Override
	public boolean intersects(BitSet other) {
		return other.get(v);
	}

	@Override
	public boolean intersects(IntListSet other) {
		return other.contains(v);
	}

	@Override
	public boolean intersects(int[] other) {
		return sizeWithout(other) == 0;
	}

	@Override
	public int getFirst() {
		return v;
	}

	@Override
	public int get(int index) {
		if (index == 0) return v;
		throw new IllegalArgumentException();
	}

	@Override
	public int max() {
		return v;
	}

	/**
	 * The fallback value is never needed, because this set is never empty.
	 */
	@Override
	public int maxOr(int valueForEmpty) {
		return v;
	}

	@Override
	public int min() {
		return v;
	}

	@Override
	public int minOr(int valueForEmpty) {
		return v;
	}

	@Override
	public IntListSet without(int value) {
		return v == value ? IntListSets.empty() : this;
	}

	@Override
	public BitSet toBitSet() {
		BitSet ret = new BitSet();
		ret.set(v);
		return ret;
	}

	@Override
	public int[] toIntArray() {
		return new int[] {v};
	}

	@Override
	public void addAllTo(List<Integer> target) {
		target.add(v);
	}

	@Override
	public int indexOf(int value) {
		return value == v ? 0 : -1;
	}

	/**
	 * Translates values to their positions: {v} maps to {0}, an empty input gives an empty set,
	 * and anything else throws.
	 */
	@Override
	public IntListSet lookupMultiple(IntListSet values) {
		if (values.isEmpty()) return new EmptyIntListSetImpl();
		if (equalElements(values)) return new SingletonIntListSetImpl(0);
	
		throw new NoSuchElementException("Some / all not found: " + values.toString());
	}

	@Override
	public IntListSet ascending() {
		return this;
	}

	@Override
	public IntListSet intersection(int[] other) {
		if (intersects(other)) return this;
		return IntListSets.empty();
	}

	@Override
	public IntListSet intersection(IntListSet other) {
		if (intersects(other)) return this;
		return IntListSets.empty();
	}

	@Override
	public IntListSet intersection(BitSet other) {
		if (intersects(other)) return this;
		return IntListSets.empty();
	}

	/**
	 * Keeps v first: {5}.append({2, 7}) gives the array [5, 2, 7] and a BitSet with bits 2, 5 and
	 * 7.
	 */
	@Override
	public IntListSet append(IntListSet other) {
		if (other.isEmpty()) return this;
		if (intersects(other)) throw new IllegalArgumentException("Duplicate elements: " + intersection(other).toString());
		
		BitSet nb = toBitSet();
		other.orTo(nb);
		
		int[] ni = new int[1 + other.size()];
		ni[0] = v;
		other.copyIntsTo(ni, 1);
		
		return new IntListSetImpl(ni, nb);
	}

	/**
	 * Intersects b in place: everything is cleared, then v is set again only if it was set before.
	 */
	@Override
	public void andTo(BitSet b) {
		boolean present = b.get(this.v);
		b.clear();
		if (present) b.set(this.v);
	}

	@Override
	public void orTo(BitSet b) {
		b.set(v);
	}

	@Override
	public void copyIntsTo(int[] target, int destPos) {
		target[destPos] = v;
	}
	
	@Override
	public void checkNoIntersection(IntListSet other, String messagePrefix) {
		if (intersects(other)) throw new IllegalArgumentException(messagePrefix + " " + intersection(other).toString());
	}
	
	/**
	 * Only start itself can be occupied, so the answer is start, or the next value up when start
	 * is v.
	 */
	@Override
	public int smallestMissingItem(int start) {
		if (start == v) return v + 1;
		return start;
	}
	
	/**
	 * Returns -1 when start is above v, since no present item remains.
	 */
	@Override
	public int smallestPresentItem(int start) {
		if (start <= v) return v;
		return -1;
	}
	
	/**
	 * With v = 2 and limit 5, this yields 0, 1, 3, 4. The loop after each result steps over v, and
	 * the starting value skips v when v is 0.
	 */
	@Override
	public Iterator<Integer> iterateMissings(final int limit){
		return new AbstractIterator<Integer>() {
			private int i = v == 0 ? 1 : 0;
			@Override
			protected Integer computeNext() {
				final int ret = i;
				if (i >= limit) {
					return endOfData();
				}
				while (++i == v);
				return ret;
			}
		};
	}
	
	@Override
	public Iterator<Integer> iterator() {
		return Iterators.singletonIterator(v);
	}
	
	@Override
	public IntStream stream() {
		return IntStream.of(v);
	}
	
	@Override
	public boolean bitSetEquals(BitSet b) {
		// True only when b has exactly one set bit, and that bit is v.
		return b.get(v) && b.cardinality() == 1;
	}
	
	@Override
	public boolean equalElements(IntListSet other) {
		return other.contains(v) && other.size() == 1;
	}
	
}
