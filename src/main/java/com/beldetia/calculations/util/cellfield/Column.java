package com.beldetia.calculations.util.cellfield;

import java.util.List;

/**
 * One typed column of a CellField; cells are addressed by the Row they belong to.
 */
public interface Column<T> {
	/**
	 * Gets one cell
	 * 
	 * @param r 
	 */
	T get(Row r);
	
	/**
	 * Sets one cell
	 * 
	 * @param r 
	 */
	void set(Row r, T value);
	
	String getColumnName();
	
	Class<T> getType();
	
	/**
	 * Returns one value per row, in row order.
	 */
	List<T> asList();
}
