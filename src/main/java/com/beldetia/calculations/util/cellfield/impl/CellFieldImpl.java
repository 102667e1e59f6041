/*
 * A table whose only own state is a row count and an ordered list of columns. Each column keeps
 * its own values, and rows are RowImpl handles holding just an index and this field. A cell access
 * goes from Row to this field to the Column, and the column turns the row back into an index with
 * indexOf. Adding a row only raises the count, so columns fill in their values lazily.
 */
package com.beldetia.calculations.util.cellfield.impl;

import com.beldetia.calculations.util.cellfield.CellField;
import com.beldetia.calculations.util.cellfield.CellFields;
import com.beldetia.calculations.util.cellfield.Column;
import com.beldetia.calculations.util.cellfield.Row;
import com.beldetia.calculations.util.cellfield.RowBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CellFieldImpl implements CellField {
	
	private int rowCount = 0;
	private final List<Column<?>> columns = new ArrayList<Column<?>>();
	
	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public Row getRow(int rowIndex) {
		// Valid indices run from 0 to rowCount - 1.
		if (rowIndex < 0 || rowIndex >= rowCount)
			throw new IllegalArgumentException("Invalid row index " + rowIndex + " (rowCount="+rowCount+")");
		
		// A new handle is made on each call, so callers must compare rows with equals rather than
		// ==.
		return new RowImpl(rowIndex, this);
	}

	@Override
	public <T> Column<T> addColumn(Class<T> type, String name) {
		Column<T> ret = new ColumnImpl<>(type, name, this);
		columns.add(ret);
		return ret;
	}

	@Override
	public <T> Column<T> addColumn(Class<T> type, String name, List<T> data) {
		// ColumnImpl keeps this list as its storage, so later set calls on the column change the
		// caller's list.
		Column<T> ret = new ColumnImpl<>(data, type, name, this);
		
		// The count grows to the longest column and never shrinks. With rowCount 3 and a data list
		// of 5, rowCount becomes 5, and shorter columns read null for the missing rows.
		if (rowCount < data.size())
			rowCount = data.size();
		
		columns.add(ret);
		return ret;
	}

	@Override
	public RowBuilder addRowBuilder() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Row addRow() {
		// No column data is touched here, so every cell of the new row reads null until it is set.
		rowCount++;
		return getRow(rowCount - 1);
	}

	@Override
	public <T> void set(Row row, Column<T> col, T data) {
		col.set(row, data);
	}

	@Override
	public <T> T get(Row row, Column<T> col) {
		return col.get(row);
	}

	@Override
	public Iterator<Row> iterator() {
		final CellField cf = this;
		// getRowCount is read again on each step, so rows added during iteration are still
		// visited.
		return new AbstractIterator<Row>() {

			private int i = 0;
			
			@Override
			protected Row computeNext() {
				if (i < cf.getRowCount())
					return cf.getRow(i++);
				else
					return endOfData();
			}
		};
	}

	@Override
	public int indexOf(Row row) {
		Preconditions.checkNotNull(row);
		// Only RowImpl handles made by this same instance are accepted, and the check uses
		// identity, not equals.
		if (!(row instanceof RowImpl))
			throw new IllegalArgumentException("Invalid row type " + row.getClass().getName());
		RowImpl ri = (RowImpl) row;
		if (ri.getCellField() != this)
			throw new IllegalArgumentException("Foreign row");
		
		return ri.getRowNumber();
	}

	@Override
	public List<Column<?>> getColumns() {
		// The list is a snapshot, so columns added afterwards do not appear in it.
		return new ImmutableList.Builder<Column<?>>().addAll(columns).build();
	}

	@Override
	public Column<String> addStringColumn(String name) {
		return addColumn(String.class, name);
	}

	@Override
	public Column<Integer> addIntegerColumn(String name) {
		return addColumn(Integer.class, name);
	}

	@Override
	public Column<Double> addDoubleColumn(String name) {
		return addColumn(Double.class, name);
	}

	@Override
	public Column<Object> addColumn(String name) {
		return addColumn(Object.class, name);
	}
	
	/**
	 * Service provider that lets CellFields.newCellField create a CellFieldImpl.
	 */
	public static class ConstructWrapper implements CellFields.ConstructNewCellFieldImpl {

		@Override
		public CellField construct() {
			return new CellFieldImpl();
		}
	}
	
}
