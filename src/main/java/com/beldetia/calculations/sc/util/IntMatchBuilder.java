/*
 * Collects target-query pairs one at a time, then produces an IntMatch.
 */
package com.beldetia.calculations.sc.util;

public interface IntMatchBuilder {
	
	public void add(int target, int query);
	
	public IntMatch build();
	
}
