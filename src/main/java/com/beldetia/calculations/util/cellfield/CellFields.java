/*
 * Static helpers that render a CellField as text and create new fields. The two writers print a
 * header line of column names, then one line per row in iteration order. Each line separates cells
 * with a tab or with " , ", and a null cell prints as nothing. newCellField asks the service
 * loader for a ConstructNewCellFieldImpl provider, such as CellFieldImpl.ConstructWrapper, and
 * calls its construct.
 */
package com.beldetia.calculations.util.cellfield;

import com.beldetia.apidiscovery.util.ServiceUtil;

public final class CellFields {
	
	private CellFields() {
	}
	
	public static String toTabSepString(CellField t, Column<?>... cols) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cols.length; i++) {
			// The separator goes only between cells, never before the first one or after the last
			// one.
			if (i > 0)
				b.append('\t');
			b.append(cols[i].getColumnName());
		}
		b.append('\n');
		
		for (Row r : t) {
			for (int i = 0; i < cols.length; i++) {
				if (i > 0)
					b.append('\t');
				Object v = r.get(cols[i]);
				// A null cell leaves its slot empty but keeps the separators, so columns a, null,
				// c give "a\t\tc".
				if (v != null)
					b.append(v.toString());
			}
			b.append('\n');
		}
		
		return b.toString();
	}
	
	public static String toCommaSepString(CellField t, Column<?>... cols) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cols.length; i++) {
			if (i > 0)
				b.append(" , ");
			b.append(cols[i].getColumnName());
		}
		b.append('\n');
		
		for (Row r : t) {
			for (int i = 0; i < cols.length; i++) {
				if (i > 0)
					b.append(" , ");
				Object v = r.get(cols[i]);
				if (v != null)
					b.append(v.toString());
			}
			b.append('\n');
		}
		
		return b.toString();
	}
	
	public static String toTabSepStringAll(CellField t) {
		// Columns are written in the order getColumns returns them, which is the order they were
		// added.
		return toTabSepString(t, t.getColumns().toArray(new Column<?>[t.getColumns().size()]));
	}
	
	public static String toCommaSepStringAll(CellField t) {
		return toCommaSepString(t, t.getColumns().toArray(new Column<?>[t.getColumns().size()]));
	}
	
	/**
	 * Creates a new {@link CellField} using the registered service provider
	 * 
	 * @return new CellField
	 */
	public static CellField newCellField() {
		return ServiceUtil.loadService(ConstructNewCellFieldImpl.class, true).construct();
	}
	
	/**
	 * This interface should be implemented by service providers
	 */
	public interface ConstructNewCellFieldImpl {
		CellField construct();
	}
}
