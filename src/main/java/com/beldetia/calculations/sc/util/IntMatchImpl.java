/*
 * Stores a match as two sets of equal size, where the query and the target at the same position
 * form a pair. A lookup finds a value's position in one set and reads the other set at that
 * position.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

class IntMatchImpl implements IntMatch {

	private final IntListSet q;
	private final IntListSet t;
	
	/**
	 * The parameter order is target, then query.
	 */
	IntMatchImpl(IntListSet t, IntListSet q) {
		if (q.size() != t.size()) {
			throw new IllegalArgumentException("Size mismatch. Query size: " + q.size() + " target size: " + t.size());
		}
		this.q = q;
		this.t = t;
	}
	
	@Override
	public IntListSet query() {
		return q;
	}

	@Override
	public IntListSet target() {
		return t;
	}
	
	@Override
	public String toString() {
		return "T: " + t + " Q: " + q;
	}

	/**
	 * Example: with targets [4, 9] and queries [1, 3], query(9) finds position 1 and returns 3.
	 */
	@Override
	public int query(int target) {
		final int i = t.indexOf(target);
		if (i < 0) return -1;
		return q.get(i);
	}

	@Override
	public int target(int query) {
		final int i = q.indexOf(query);
		if (i < 0) return -1;
		return t.get(i);
	}
	
	@Override
	public boolean isEmpty() {
		return q.isEmpty();
	}
	
	@Override
	public int size() {
		return q.size();
	}
	
	/**
	 * Overlap on either side would break the one-to-one pairing. It is therefore rejected before
	 * both sides are appended position by position.
	 */
	@Override
	public IntMatch append(IntMatch another) {
		if (q.intersects(another.query())) {
			throw new IllegalArgumentException("Redundant queries specified: " + q.intersection(another.query()));
		}
		if (t.intersects(another.target())) {
			throw new IllegalArgumentException("Redundant targets specified: " + t.intersection(another.target()));
		}
		return new IntMatchImpl(target().append(another.target()), query().append(another.query()));
	}
	
	@Override
	public IntMatch append(int target, int query) {
		return append(IntMatches.of(target, query));
	}
	
	@Override
	public Iterator<Entry> iterator() {
		final Iterator<Integer> qi = q.iterator();
		final Iterator<Integer> ti = t.iterator();
		return new AbstractIterator<Entry>() {
			@Override
			protected Entry computeNext() {
				// Only the query iterator is tested, because the constructor ensures both sets
				// have the same size.
				if (!qi.hasNext()) {
					return endOfData();
				}
				final int q = qi.next();
				final int t = ti.next();
				return new IntMatchEntryImpl(q, t);
			}
		};
	}
	
}
