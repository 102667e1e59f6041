package com.beldetia.calculations.sc.util;

import java.util.BitSet;
import java.util.NoSuchElementException;

/**
 * Mutable {@link IntListSet} that can build an {@link IntListSet}.
 */
public interface IntListSetBuilder extends IntListSet {
	/**
	 * Each mutator returns the builder so calls can be chained.
	 */
	IntListSetBuilder add(int value);
	
	/**
	 * Alias for add
	 * @param item
	 * @return add(item).
	 */
	default IntListSetBuilder append(int item) {
		return this.add(item);
	};
	/**
	 * Throws IllegalArgumentException when the value is already present, where add does not.
	 */
	IntListSetBuilder addUnique(int value) throws IllegalArgumentException;

	/**
	 * Alias for addUnique
	 * @param item
	 * @return addUnique(item).
	 * @throws IllegalArgumentException
	 */
	default IntListSetBuilder appendUnique(int item) throws IllegalArgumentException {
		return this.addUnique(item);
	};
	
	/**
	 * Puts the value at the front, changing the index of every existing item.
	 */
	IntListSetBuilder prepend(int value);
	IntListSetBuilder prependUnique(int value) throws IllegalArgumentException;
	/** Adds the values of the range from..to.
	 */
	IntListSetBuilder addRange(int from,int to);
	IntListSetBuilder addAll(int[] values);
	IntListSetBuilder addAll(IntListSet values);
	IntListSetBuilder addAll(BitSet values);
	IntListSetBuilder remove(int value);
	IntListSetBuilder removeAll(int[] values);
	IntListSetBuilder removeAll(BitSet values);
	IntListSetBuilder removeAll(IntListSet values);
	/**
	 * Removes last item.
	 * @throws NoSuchElementException
	 */
	int removeLast() throws NoSuchElementException;
	/** Creates a new immutable object.
	 */
	IntListSet build();
	/**
	 * Gives an independent builder, so changes to the copy leave this one untouched.
	 */
	IntListSetBuilder duplicate();
	
}
