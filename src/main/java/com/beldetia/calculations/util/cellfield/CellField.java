package com.beldetia.calculations.util.cellfield;

import java.util.List;

/**
 * A table of rows and typed columns; iteration visits rows in index order from 0 to getRowCount()
 * - 1.
 */
public interface CellField extends Iterable<Row> {
	int getRowCount();
	Row getRow(int rowIndex);
	/**
	 * Gives the index of a row that belongs to this field; rows from another field are rejected.
	 */
	int indexOf(Row row);
	
	List<Column<?>> getColumns();
	
	/**
	 * Adds a column
	 * @param type
	 * @param name
	 * @return the new column
	 */
	<T> Column<T> addColumn(Class<T> type, String name);
	<T> Column<T> addColumn(Class<T> type, String name, List<T> data);
	Column<String> addStringColumn(String name);
	Column<Integer> addIntegerColumn(String name);
	Column<Double> addDoubleColumn(String name);
	Column<Object> addColumn(String name);
	
	RowBuilder addRowBuilder();
	
	/**
	 * Appends one empty row and returns it; its cells read as null until set.
	 */
	Row addRow();
	
	/**
	 * Shortcut for {@link Column#set(Row, java.lang.Object) }
	 * @param <T>
	 * @param row
	 * @param col
	 * @param d 
	 */
	<T> void set(Row row, Column<T> col, T d);
	
	/**
	 * Shortcut for {@link Column#get(Row) }
	 * @param <T>
	 * @param row
	 * @param col
	 * @return 
	 */
	<T> T get(Row row, Column<T> col);
 }
