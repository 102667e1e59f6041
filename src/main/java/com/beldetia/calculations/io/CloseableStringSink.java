/*
 * Marks a CloseableSink of String values, adding no methods of its own.
 */
package com.beldetia.calculations.io;

public interface CloseableStringSink extends CloseableSink<String> {

}
