/*
 * Supplies commons-logging with one MoleculeAwareLog per logger name, cached in a concurrent map
 * so repeated lookups of a name return the same instance until release empties the cache. Factory
 * attributes sit in a second concurrent map, and a process-wide atomic counter hands out sequence
 * numbers through getNextSeq.
 */
package com.beldetia.calculations.logging.moleculeawarelog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * Commons-logging factory giving {@link MoleculeAwareLog} instances, one per name.
 *
 * It also numbers the molecule dump files MoleculeAwareLog writes.
 */
public final class MoleculeAwareLogFactory extends LogFactory {

	/**
	 * Static, so every factory instance shares the numbering; incrementAndGet makes the first
	 * value 1 and gives concurrent callers distinct numbers.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	private final Map<String, Log> logs = new ConcurrentHashMap<>();
	private final Map<String, Object> attributes = new ConcurrentHashMap<>();

	/**
	 * Returns the next number of a molecule dump file: 1, 2, 3, ... over the whole process.
	 */
	static int getNextSeq() {
		return SEQ.incrementAndGet();
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String[] getAttributeNames() {
		return attributes.keySet().toArray(new String[0]);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Log getInstance(Class clazz) throws LogConfigurationException {
		return getInstance(clazz.getName());
	}

	@Override
	public Log getInstance(String name) throws LogConfigurationException {
		// computeIfAbsent builds the log at most once per name even when threads race, so all
		// callers of a name share one instance.
		return logs.computeIfAbsent(name, MoleculeAwareLog::new);
	}

	@Override
	public void release() {
		// Drops only the cached logs; attributes stay, and the next getInstance for a name builds
		// a new log.
		logs.clear();
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		// A null value means removal, because ConcurrentHashMap rejects null values with
		// NullPointerException.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}
}
