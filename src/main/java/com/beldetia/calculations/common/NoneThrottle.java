/*
 * Fixed AutoThrottle: invocation() always returns false and remainingDelay() always returns
 * Long.MAX_VALUE.
 */
package com.beldetia.calculations.common;

final class NoneThrottle implements AutoThrottle {

	@Override
	public boolean invocation() {
		return false;
	}

	@Override
	public long remainingDelay() {
		return Long.MAX_VALUE;
	}

}
