/*
 * Contract for a one-to-one pairing of target ints with query ints. A match can be read as two
 * position-aligned sets, as per-value lookups in either direction, or as an iteration of entries.
 */
package com.beldetia.calculations.sc.util;

import java.io.Serializable;

public interface IntMatch extends Iterable<IntMatch.Entry>, Serializable {
	
	public IntListSet query();
	
	public IntListSet target();
	
	/**
	 * @return -1 if not present
	 */
	public int query(int target);
	
	/**
	 * @return -1 if not present
	 */
	public int target(int query);

	public int size();
	
	public boolean isEmpty();
	
	public IntMatch append(IntMatch another);
	
	public IntMatch append(int target, int query);
	
	
	public interface Entry extends Serializable {
		public int q();
		
		public int t();
	}
	
}
