/*
 * Small list accessors that throw NoSuchElementException when the list is too short, plus a
 * sorting helper.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

public final class MoreLists {

	private MoreLists() {
	}

	/**
	 * Sorts a copy, so the given list keeps its original order.
	 */
	public static <T> List<T> createSorted(List<T> list, Comparator<? super T> c) {
		List<T> ret = Lists.newArrayList(list);
		Collections.sort(ret, c);
		return ret;
	}

	public static <T> T firstElementOf(List<T> list) {
		if (list.isEmpty()) {
			throw new NoSuchElementException("List is empty");
		}
		return list.get(0);
	}

	public static <T> T secondElementOf(List<T> list) {
		if (list.size() < 2) {
			throw new NoSuchElementException("List is size is " + list.size());
		}
		return list.get(1);
	}
	
	/**
	 * Returns the second-to-last element; for a list of size 3 this reads index 1.
	 */
	public static <T> T elementBeforeLastOf(List<T> list) {
		if (list.size() < 2) {
			throw new NoSuchElementException("List is size is " + list.size());
		}
		return list.get(list.size() - 2);
	}
	
	public static <T> T lastElementOf(List<T> list) {
		if (list.isEmpty()) {
			throw new NoSuchElementException("List is empty");
		}
		return list.get(list.size() - 1);
	}
	
	/**
	 * Removes by index, so the last element is the one removed even when an equal element appears
	 * earlier.
	 */
	public static void removeLastElementOf(List<?> list) {
		if (list.isEmpty()) {
			throw new NoSuchElementException("List is empty");
		}
		list.remove(list.size() - 1);	
	}
	
}
