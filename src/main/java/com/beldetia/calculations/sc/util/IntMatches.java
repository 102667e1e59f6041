/*
 * Factory methods for IntMatch: an empty match, a single target-query pair, or a builder for
 * adding pairs one by one.
 */
package com.beldetia.calculations.sc.util;

public final class IntMatches {
	
	private IntMatches() {
	}
	
	public static IntMatch empty() {
		return new IntMatchImpl(IntListSets.empty(), IntListSets.empty());
	}
	
	public static IntMatchBuilder builder() {
		return new IntMatchBuilderImpl();
	}
	
	public static IntMatch of(int target, int query) {
		return new IntMatchImpl(IntListSets.of(target), IntListSets.of(query));
	}
	
}
