/*
 * Static factories and helpers that produce IntListSet instances. Small inputs get a dedicated
 * empty, one-element or two-element implementation, and larger ones get the general
 * IntListSetImpl. Builders collect values one at a time and build() returns the finished set. The
 * harvest methods and the indices-which methods feed values into such a builder. The missing-item
 * iterators repeatedly ask the set for its smallest missing value and stop at an exclusive limit.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableMap;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class IntListSets {
	private IntListSets() {
	}
	
	/**
	 * The cardinality picks the implementation. For two bits, v1 is the lowest set bit and v2 the
	 * next set bit above it, so a set with bits 3 and 8 gives (3, 8).
	 */
	public static IntListSet of(BitSet b) {
		final int bc = b.cardinality();
		if (bc == 0) return of();
		else if (bc == 1) return of(b.nextSetBit(0));
		else if (bc == 2) {
			int v1 = b.nextSetBit(0);
			int v2 = b.nextSetBit(v1 + 1);
			return new TwoELementIntListSetImpl(v1, v2);
		}
		return new IntListSetImpl(b);
	}
	
	public static IntListSet of(final int v1, final int v2) {
		return new TwoELementIntListSetImpl(v1, v2);
	}

	/**
	 * Only the array length selects the implementation; this method does not inspect the element
	 * values.
	 */
	public static IntListSet of(int[] a) {
		if (a.length == 0) return new EmptyIntListSetImpl();
		if (a.length == 1) return new SingletonIntListSetImpl(a[0]);
		if (a.length == 2) return new TwoELementIntListSetImpl(a[0], a[1]);
		return new IntListSetImpl(a);
	}
	
	public static IntListSet[] of(int[][] a) {
		IntListSet[] ret = new IntListSet[a.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = of(a[i]);
		}
		return ret;
	}
	
	/**
	 * With two elements, the collection's own iteration order decides which value is passed first.
	 */
	public static IntListSet of(Collection<Integer> i) {
		if (i.isEmpty()) return of();
		if (i.size() == 1) return of(i.iterator().next().intValue());
		if (i.size() == 2) {
			Iterator<Integer> it = i.iterator();
			return of(it.next().intValue(), it.next().intValue());
		}
		return new IntListSetImpl(i);
	}
	
	public static IntListSet of() {
		return new EmptyIntListSetImpl();
	}
	
	public static IntListSet of(final int i) {
		return new SingletonIntListSetImpl(i);
	}
	
	public static IntListSetBuilder buider() {
		return new IntListSetBuilderImpl();
	}

	public static IntListSetBuilder builder(BitSet b) {
		return new IntListSetBuilderImpl(b);
	}

	public static IntListSetBuilder builder(int[] a) {
		IntListSetBuilder ret = new IntListSetBuilderImpl();
		ret.addAll(a);
		return ret;
	}

	public static IntListSetBuilder builder(IntListSet a) {
		return new IntListSetBuilderImpl(a);
	}

	public static IntListSet empty() {
		return new EmptyIntListSetImpl();
	}
	
	/**
	 * Returns the set {0, ..., count-1}. For example, count 5 sets bits 0 to 4 and goes through
	 * of(BitSet), which yields the general implementation.
	 */
	public static IntListSet first(int count) {
		if (count == 0) return empty();
		if (count == 1) return IntListSets.of(0);
		if (count == 2) return IntListSets.of(0, 1);
		BitSet b = new BitSet(count);
		b.set(0, count);
		return IntListSets.of(b);
	}
	
	/**
	 * Every element must be non-null. With duplicateCheck, the builder is queried before each add,
	 * so the first repeated mapped value aborts and the error names the element it came from.
	 * Without the check, a repeated value is handed to the builder as is.
	 */
	private static <T> IntListSet harvest(Iterable<T> c, Function<T, Integer> f, final boolean duplicateCheck) {
		IntListSetBuilder ret = buider();
		for (T t : c) {
			Preconditions.checkNotNull(t);
			int i = f.apply(t);
			if (duplicateCheck && ret.contains(i)) throw new IllegalArgumentException("Value " + i + " is not unique; originated from " +  t.toString());
			ret.add(i);
		}
		return ret.build();
	}
	
	public static <T> IntListSet harvestUnique(Iterable<T> c, Function<T, Integer> f) {
		return harvest(c, f, true);
	}
	
	public static <T> IntListSet harvestShared(Iterable<T> c, Function<T, Integer> f) {
		return harvest(c, f, false);
	}

	/**
	 * Null elements, null indexes and any index seen before are all rejected. The HashSet raises
	 * the duplicate error, naming the index, before the map builder ever receives the repeated
	 * key.
	 */
	public static <I, T> ImmutableMap<I, T> harvestIndexedMapping(Iterable<T> c, Function<T, I> f) {
		Set<I> indexes = new HashSet<>();
		ImmutableMap.Builder<I, T> ret = new ImmutableMap.Builder<>();
		
		for (T t : c) {
			Preconditions.checkNotNull(t);
			I i = f.apply(t);
			Preconditions.checkNotNull(i);
			
			if (indexes.contains(i)) throw new IllegalArgumentException("Index " + i + " is already present");
			indexes.add(i);
			ret.put(i, t);
		}
		return ret.build();
	}
	
	public static <T> IntListSet arrayIndicesWhich(T[] array, Predicate<T> predicate) {
		IntListSetBuilder ret = buider();
		for (int i = 0; i < array.length; i++) {
			if (predicate.apply(array[i])) ret.add(i);
		}
		return ret.build();
	}

	public static <T> IntListSet listIndicesWhich(List<T> list, Predicate<T> predicate) {
		IntListSetBuilder ret = buider();
		for (int i = 0; i < list.size(); i++) {
			if (predicate.apply(list.get(i))) ret.add(i);
		}
		return ret.build();
	}
	
	public static Iterable<Integer> missings(final IntListSet s, final int limit) {
		return new Iterable<Integer>() {
			@Override
			public Iterator<Integer> iterator() {
				return iterateMissing(s, limit);
			}	
		};
	}
	
	/**
	 * The next value is computed ahead of time: i always holds the value to return next. Each new
	 * value is searched for from one past the previous result, and iteration ends at the first
	 * value that is not below limit.
	 */
	public static Iterator<Integer> iterateMissing(final IntListSet s, final int limit){
		return new AbstractIterator<Integer>() {
			private int i = s.smallestMissingItem(0);
			@Override
			protected Integer computeNext() {
				final int ret = i;
				if (ret >= limit) {
					return endOfData();
				}
				i = s.smallestMissingItem(i + 1);
				return ret;
			}
		};
	}
	
}
