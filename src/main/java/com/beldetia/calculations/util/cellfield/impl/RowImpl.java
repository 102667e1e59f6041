/*
 * A row handle made of a row number and its owning field. get and set pass through the field to
 * the column, and set returns this so calls can be chained. Two handles are equal when they have
 * the same field instance and the same number, so separate getRow(i) results match.
 */
package com.beldetia.calculations.util.cellfield.impl;

import com.beldetia.calculations.util.cellfield.CellField;
import com.beldetia.calculations.util.cellfield.Column;
import com.beldetia.calculations.util.cellfield.Row;

public class RowImpl implements Row {
	
	private final int rowNumber;
	private final CellField cellField;
	
	RowImpl(int rowNumber, CellField cellField) {
		this.rowNumber = rowNumber;
		this.cellField = cellField;
	}

	@Override
	public <T> T get(Column<T> column) {
		return cellField.get(this, column);
	}

	@Override
	public <T> Row set(Column<T> column, T value) {
		cellField.set(this, column, value);
		return this;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (obj instanceof RowImpl) {
			RowImpl r = (RowImpl) obj;
			return r.cellField == cellField && r.rowNumber == rowNumber; // Intended identity comparison
		} else
			return false;
	}
	
	@Override
	public int hashCode() {
		// Built from the same two parts that equals compares, so equal handles give equal hashes.
		return rowNumber + cellField.hashCode() * 31;
	}
	
	CellField getCellField() {
		return cellField;
	}
	
	public int getRowNumber() {
		return rowNumber;
	}
}
