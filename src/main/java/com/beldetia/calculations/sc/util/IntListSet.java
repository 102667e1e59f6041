package com.beldetia.calculations.sc.util;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Similar to a {@link BitSet}, but the numbers are not necessarily positive
 * and not necessarily small.
 * 
 * Does list too.
 * 
 */
public interface IntListSet extends Serializable, Iterable<Integer> {

	boolean contains(int i);

	boolean containsAll(int[] elements);

	boolean containsAll(IntListSet elements);

	boolean containsAll(BitSet elements);

	/**
	 * The methods below take the other set in three forms; int arrays and BitSets can stand in for
	 * an IntListSet.
	 */
	int size();

	/**
	 * Counts items of this set that are not in other, without building a new set.
	 */
	int sizeWithout(IntListSet other);

	int sizeWithout(int[] other);

	int sizeWithout(BitSet other);

	boolean isEmpty();

	/**
	 * Removes from b set items
	 */
	void andNotTo(BitSet b);

	IntListSet without(IntListSet other);

	IntListSet without(BitSet other);

	IntListSet without(int[] other);

	boolean intersects(BitSet other);

	boolean intersects(IntListSet other);

	boolean intersects(int[] other);

	/**
	 * @return first item
	 */
	int getFirst();

	/**
	 * @return item at index
	 * @param index
	 */
	int get(int index);

	/**
	 * Maximum item. Exception if empty.
	 */
	int max();

	/**
	 * Maximum item. Default value if empty.
	 */
	int maxOr(int valueForEmpty);

	/**
	 * Minimum item. Exception if empty.
	 */
	int min();

	/**
	 * Minimum item. Default value if empty.
	 */
	int minOr(int valueForEmpty);

	/**
	 * Removes item by value
	 * @param value
	 */
	IntListSet without(int value);

	/**
	 * Converts to bitset (lossy)
	 */
	BitSet toBitSet();

	/**
	 * @return array of ints
	 */
	int[] toIntArray();

	/**
	 * Add all items to list.
	 * @param target
	 */
	void addAllTo(List<Integer> target);

	/**
	 * @return index of value, and -1 if not there
	 * @param value
	 */
	int indexOf(int value);

	/**
	 * @return item at each input index
	 */
	IntListSet lookupMultiple(IntListSet values);

	/**
	 * @return sorted ascending
	 */
	IntListSet ascending();

	IntListSet intersection(int[] other);

	IntListSet intersection(IntListSet other);

	IntListSet intersection(BitSet other);

	IntListSet append(IntListSet other);

	/**
	 * Set only items in both sets
	 * @param b
	 */
	void andTo(BitSet b);

	/**
	 * Set all items from this set
	 * @param b
	 */
	void orTo(BitSet b);

	void copyIntsTo(int[] target,int destPos);

	/**
	 * @throws IllegalArgumentException if there's an intersection.
	 * Error message will be prefixed with messagePrefix
	 * @param other
	 * @param messagePrefix
	 */
	void checkNoIntersection(
			IntListSet other,
			String messagePrefix) throws IllegalArgumentException;

	/**
	 * Smallest value at or above start that is absent; for example {3,4,6} from 3 gives 5.
	 */
	int smallestMissingItem(int start);

	/**
	 * The empty implementation returns -1 when nothing is found.
	 */
	int smallestPresentItem(int start);

	/**
	 * @return missing items up to limit
	 * @param limit
	 */
	Iterator<Integer> iterateMissings(int limit);

	IntStream stream();

	/**
	 * Compares contents only, ignoring the order of items.
	 */
	boolean bitSetEquals(BitSet b);

	boolean equalElements(IntListSet other);
}
