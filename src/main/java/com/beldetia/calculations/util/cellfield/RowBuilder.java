/*
 * Sets cell values one by one, then done returns the Row.
 */
package com.beldetia.calculations.util.cellfield;

public interface RowBuilder {
	<T> RowBuilder set(Column<T> column, T value);
	Row done();
}
