/*
 * Immutable holder for one query-target pair, created while iterating an IntMatchImpl.
 */
package com.beldetia.calculations.sc.util;

final class IntMatchEntryImpl implements IntMatch.Entry {

	private final int q;
	private final int t;
	
	public IntMatchEntryImpl(int q, int t) {
		super();
		this.q = q;
		this.t = t;
	}

	@Override
	public int q() {
		return q;
	}

	@Override
	public int t() {
		return t;
	}
	
	@Override
	public String toString() {
		return "t: " + t + " q: " + q;
	}
	
}
