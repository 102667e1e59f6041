/*
 * Builds fixed-width text for a character display, either as lists of strings or as a list of
 * mutable StringBuilder rows that callers widen in place column by column. Columns get a common
 * width by padding with spaces to their longest entry, so pasting them side by side keeps each
 * column aligned. Rendering back to one string follows one convention: a single row comes out
 * without a newline, while several rows each end with '\n'.
 */
package com.beldetia.calculations.util;

import com.google.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Various utilities related to text layout, columns,
 * etc. Can be applied when the output of some tool
 * is generated to a characted device.
 */
@Beta
public final class CharLayout {

	private CharLayout() {
	}

	public static enum HA {
		LEFT, RIGHT, CENTER;
	}

	private static final String EMPTY_STRING = "";

	/**
	 * The regex accepts both "\n" and "\r\n". String.split drops trailing empty strings, so a
	 * final newline adds no empty row, and an empty input gives one empty row. Arrays.asList
	 * returns a fixed-size list.
	 */
	public static List<String> split(String s) {
		return Arrays.asList(s.split("\\r?\\n"));
	}

	public static String prefixMultiline(String prefix, String multilineString) {
		List<String> lines = split(multilineString);
		StringBuilder ret = new StringBuilder();
		// Unlike builderToString, every line here, including the last, ends with '\n'.
		lines.stream().forEachOrdered(l -> ret.append(prefix).append(l).append('\n'));
		return ret.toString();
	}

	public static ArrayList<StringBuilder> builder() {
		return new ArrayList<>();
	}

	public static ArrayList<StringBuilder> builder(String multilineString) {
		List<String> lines = split(multilineString);
		ArrayList<StringBuilder> ret = new ArrayList<>();
		lines.stream().forEachOrdered(l -> ret.add(new StringBuilder(l)));
		return ret;
	}

	/**
	 * For example, rows "a" and "b" give "a\nb\n", but a lone row "a" gives "a".
	 */
	public static String builderToString(List<StringBuilder> rows) {
		if (rows.isEmpty()) {
			return EMPTY_STRING;
		}
		if (rows.size() == 1) {
			return rows.get(0).toString();
		}
		StringBuilder ret = new StringBuilder();
		rows.stream().forEachOrdered(b -> ret.append(b.toString()).append('\n'));
		return ret.toString();
	}

	/**
	 * An empty list appends nothing; several rows each get a trailing '\n'.
	 */
	public static void append(List<StringBuilder> rows, StringBuilder target) {
		if (rows.size() == 1) {
			target.append(rows.get(0).toString());
			return;
		}
		rows.stream().forEachOrdered(b -> target.append(b.toString()).append('\n'));
	}

	public static String toString(List<String> s) {
		if (s.isEmpty()) {
			return EMPTY_STRING;
		}
		if (s.size() == 1) {
			return s.get(0);
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.size(); i++) {
			b.append(s.get(i));
			b.append('\n');
		}
		return b.toString();
	}

	public static String toString(String[] s) {
		return toString(Arrays.asList(s));
	}

	/**
	 * Pads every existing row to the widest one and adds the separator. It then appends the column
	 * entry at that index, padded to the column's widest entry. Missing rows on either side become
	 * blank. Example: rows "ab","c" with column "x","yyy","z", RIGHT and "|" become "ab|  x", "c
	 * |yyy", "  |  z".
	 */
	public static void joinTo(ArrayList<StringBuilder> builder,
			List<String> column, HA ha, String separator) {
		int fcw = builder.stream().mapToInt(sb -> sb.length()).max().orElse(0);
		int lcw = column.stream().mapToInt(String::length).max().orElse(0);
		int rc = Math.max(builder.size(), column.size());
		while (builder.size() < rc) {
			builder.add(new StringBuilder());
		}
		for (int i = 0; i < rc; i++) {
			StringBuilder ri = builder.get(i);
			while (ri.length() < fcw) {
				ri.append(' ');
			}
			if (separator != null) {
				ri.append(separator);
			}
			String li;
			if (column.size() > i) {
				li = column.get(i);
			} else {
				li = EMPTY_STRING;
			}
			ri.append(pad(li, lcw, ha));
		}
	}

	public static void joinTo(ArrayList<StringBuilder> builder,
			String[] column, HA ha, String separator) {
		joinTo(builder, Arrays.asList(column), ha, separator);
	}

	/**
	 * Pads rows to a common width and appends the separator, readying the rows for another column;
	 * an empty list is left unchanged.
	 */
	public static void joinTo(ArrayList<StringBuilder> builder, String separator) {
		int fcw = builder.stream().mapToInt(sb -> sb.length()).max().orElse(0);
		for (int i = 0; i < builder.size(); i++) {
			StringBuilder ri = builder.get(i);
			while (ri.length() < fcw) {
				ri.append(' ');
			}
			ri.append(separator);
		}
	}

	/**
	 * Returns rowCount + 2 cells: the header centred, a dash rule, then each row. Every cell has
	 * the width of the longest header or row string. The row function is called once per index, in
	 * order. Example: header "Id", rows "1" and "100", RIGHT gives "Id ", "---", "  1", "100".
	 */
	public static String[] makeColumn(String header, int rowCount,
			HA ha, IntFunction<String> row) {
		String[] ret = new String[rowCount + 2];
		// -- Retrieve strings, pass 1
		int maxl = header.length();
		for (int i = 0; i < rowCount; i++) {
			ret[i + 2] = row.apply(i);
			maxl = Math.max(maxl, ret[i + 2].length());
		}
		// -- Pad
		ret[0] = pad(header, maxl, HA.CENTER);
		ret[1] = mul('-', maxl);
		for (int i = 0; i < rowCount; i++) {
			ret[i + 2] = pad(ret[i + 2], maxl, ha);
		}
		return ret;
	}

	public static String mul(char c, int l) {
		StringBuilder ret = new StringBuilder(l);
		for (int i = 0; i < l; i++) {
			ret.append(c);
		}
		return ret.toString();
	}

	/**
	 * Throws if s is longer than l. CENTER puts the odd extra space on the right, so "ab" at width
	 * 5 becomes " ab  ".
	 */
	public static String pad(String s, int l, HA ha) {
		if (l < s.length()) {
			throw new IllegalArgumentException();
		}
		StringBuilder ret = new StringBuilder(l);
		int lp, tp;
		switch (ha) {
		case CENTER:
			lp = (l - s.length()) / 2;
			tp = l - lp - s.length();
			break;
		case LEFT:
			lp = 0;
			tp = l - s.length();
			break;
		case RIGHT:
			lp = l - s.length();
			tp = 0;
			break;
		// Only reachable if a constant is added to HA; a null ha already throws
		// NullPointerException at the switch.
		default:
			throw new AssertionError();
		}
		for (int i = 0; i < lp; i++) {
			ret.append(' ');
		}
		ret.append(s);
		for (int i = 0; i < tp; i++) {
			ret.append(' ');
		}
		return ret.toString();
	}

	/**
	 * All results share one length, which lets callers read the column width from the first
	 * element.
	 */
	public static List<String> align(List<String> text, HA ha) {
		int maxl = 0;
		for (String s : text) {
			if (s.length() > maxl) {
				maxl = s.length();
			}
		}
		List<String> ret = new ArrayList<>(text.size());
		for (String s : text) {
			ret.add(pad(s, maxl, ha));
		}
		return ret;
	}

	public static List<String> prefix(String prefix, List<String> text) {
		List<String> ret = new ArrayList<>(text.size());
		for (String s : text) {
			ret.add(prefix + s);
		}
		return ret;
	}

	/**
	 * Each column is aligned on its own and keeps the width of its first aligned entry, or 0 if
	 * empty. The result has as many rows as the longest column, with shorter columns filled with
	 * spaces of their width.
	 */
	public static List<String> join(HA ha, String sep, List<String>... cols) {
		// -- Align the columns
		List<List<String>> ca = new ArrayList<>(cols.length);
		List<Integer> cw = new ArrayList<>(cols.length);
		int rs = 0;
		for (List<String> col : cols) {
			List<String> a = align(col, ha);
			ca.add(a);
			if (a.isEmpty()) {
				cw.add(0);
			} else {
				cw.add(a.get(0).length());
			}
			rs = Math.max(rs, a.size());
		}
		// -- Perform the output
		List<String> ret = new ArrayList<>(rs);
		for (int i = 0; i < rs; i++) {
			StringBuilder rb = new StringBuilder();
			for (int j = 0; j < cols.length; j++) {
				if (j > 0) {
					rb.append(sep);
				}
				if (i >= ca.get(j).size()) {
					rb.append(pad(EMPTY_STRING, cw.get(j), HA.LEFT));
				} else {
					rb.append(ca.get(j).get(i));
				}
			}
			ret.add(rb.toString());
		}
		return ret;
	}

	/**
	 * Like the varargs join, but each column has its own alignment. Example: "a","bbb" LEFT and
	 * "x" RIGHT with sep " " give "a   x" and "bbb  ".
	 */
	public static List<String> join(List<String> col1, HA ha1, String sep,
			List<String> col2, HA ha2) {
		int rs = Math.max(col1.size(), col2.size());
		List<String> ret = new ArrayList<>(rs);
		List<String> c1a = align(col1, ha1);
		List<String> c2a = align(col2, ha2);
		int c1w = c1a.isEmpty() ? 0 : c1a.get(0).length();
		int c2w = c2a.isEmpty() ? 0 : c2a.get(0).length();
		for (int i = 0; i < rs; i++) {
			String c1, c2;
			if (i >= col1.size()) {
				c1 = pad(EMPTY_STRING, c1w, HA.LEFT);
			} else {
				c1 = c1a.get(i);
			}
			if (i >= col2.size()) {
				c2 = pad(EMPTY_STRING, c2w, HA.LEFT);
			} else {
				c2 = c2a.get(i);
			}
			ret.add(c1 + sep + c2);
		}
		return ret;
	}

}
