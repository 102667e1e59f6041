/*
 * Counts elements in a hash map from element to a summed BigDecimal multiplicity, and every add
 * merges into the existing value.
 */
package com.beldetia.calculations.elemanal.groups;

import com.beldetia.calculations.elemanal.ElementCollection;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SimpleElementCollection<T> implements ElementCollection<T> {

	private final Map<T, BigDecimal> map = new HashMap<>();

	@Override
	public void add(T element) {
		map.merge(element, BigDecimal.ONE, BigDecimal::add);
	}

	@Override
	public void add(T element, BigDecimal multiplier) {
		map.merge(element, multiplier, BigDecimal::add);
	}

	public BigDecimal multiplicity(T element) {
		return map.getOrDefault(element, BigDecimal.ZERO);
	}

	@Override
	public Set<Entry<T>> entries() {
		return map.entrySet().stream()
				.map(e -> Entry.from(e.getKey(), e.getValue()))
				.collect(Collectors.toSet());
	}

	/**
	 * Sums the multiplicities rather than counting distinct elements, e.g. C 1 and H 4 give 5.
	 */
	public BigDecimal size() {
		return map.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
	}
}
