/*
 * A row handle whose get and set read and write single cells.
 */
package com.beldetia.calculations.util.cellfield;

public interface Row {
	
	<T> T get(Column<T> column);
	
	<T> Row set(Column<T> col, T value);
}
