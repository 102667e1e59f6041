/*
 * Stores one column's values in a list indexed by row number. The list may be shorter than the
 * field's row count, and missing tail entries read as null. set turns the row into an index
 * through the owning field, which rejects foreign rows, then pads with nulls up to that index.
 * Integer columns convert other values to int.
 */
package com.beldetia.calculations.util.cellfield.impl;

import com.beldetia.calculations.util.cellfield.CellField;
import com.beldetia.calculations.util.cellfield.Column;
import com.beldetia.calculations.util.cellfield.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColumnImpl<T> implements Column<T> {
	
	private final List<T> data;
	private final String columnName;
	private final CellField cellField;
	private final Class<T> type;
	
	ColumnImpl(List<T> data, Class<T> type, String columnName, CellField cellField) {
		this.data = data;
		this.type = type;
		this.columnName = columnName;
		this.cellField = cellField;
	}
	
	ColumnImpl(Class<T> type, String columnName, CellField cellField) {
		this(new ArrayList<T>(), type, columnName, cellField);
	}

	@Override
	public void set(Row r, T value) {
		
		// Integer columns accept numeric values of other types, truncated to int
		T correctValue;
		// The value's text is parsed as a double and the cast truncates toward zero. For example
		// 3.9 becomes 3 and -3.9 becomes -3. A value whose text is not numeric throws
		// NumberFormatException.
		if (type == Integer.class && value != null && value.getClass() != Integer.class) {
			double v = Double.parseDouble(value.toString());
			correctValue = (T) ((Integer) (int) v);
		} else
			correctValue = value;
		
		int index = cellField.indexOf(r);
		
		// With size 2 and index 4, nulls are added at 2 and 3, and then the value is appended at
		// 4.
		while (index > data.size()) {
			data.add(null);
		}
		
		if (index == data.size()) {
			data.add(correctValue);
		} else {
			data.set(index, correctValue);
		}
		
	}
	
	@Override
	public T get(Row r) {
		int index = cellField.indexOf(r);
		// A row that has never been written past the end of the list reads null.
		if (index >= data.size())
			return null;
		else
			return data.get(index);
	}

	@Override
	public String getColumnName() {
		return columnName;
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	@Override
	public List<T> asList() {
		// This pads the stored list itself up to the row count, then returns an unmodifiable copy
		// that later set calls do not change.
		while (data.size() < cellField.getRowCount())
			data.add(null);
		return Collections.unmodifiableList(new ArrayList<T>(data));
	}

}
