/*
 * Accumulates pairs in two parallel set builders, which build() hands to IntMatchImpl.
 */
package com.beldetia.calculations.sc.util;

public class IntMatchBuilderImpl implements IntMatchBuilder {
	
	final IntListSetBuilder q;
	final IntListSetBuilder t;
	
	IntMatchBuilderImpl() {
		q = IntListSets.buider();
		t = IntListSets.buider();
	}

	@Override
	public void add(int target, int query) {
		// Both sides are checked before either builder changes, so a rejected pair leaves the
		// builder as it was.
		if (t.contains(target)) throw new IllegalArgumentException("Target already contained " + target);
		if (q.contains(query)) throw new IllegalArgumentException("Query already contained " + query);
		
		q.add(query);
		t.add(target);
	}

	@Override
	public IntMatch build() {
		return new IntMatchImpl(t.build(), q.build());
	}
	
}
