/*
 * Reads a JDBC ResultSet into in-memory lists of column headers, rows and columns, and renders
 * them as plain text or as an HTML table. The constructor fills these lists and also updates the
 * Query's paging state: it stores the previous page's key, tracks the key of the last row read,
 * and clears that key when no rows came back. The header, row and column iterators are created
 * once, after the lists are filled, so each sequence can be walked only once. Strings holds one
 * row's or one column's values, and the HTML methods escape header and cell text.
 */
package com.ibm.sterling.afc.services.provider.dbquery.struct;

import com.pelmevel.yfc.ui.backend.util.HTMLEncode;
import com.pelmevel.yfc.util.YFCCommon;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Result {

	private Query query = null;
	private List<String> headers = new ArrayList<String>();
	private List<Strings> rows = new ArrayList<Strings>();
	private List<Strings> columns = new ArrayList<Strings>();

	private Iterator<String> headerIterator = null;
	private Iterator<Strings> rowIterator = null;
	private Iterator<Strings> columnIterator = null;

	public Result(final Query inQuery, final ResultSet rs) throws SQLException {
		query = inQuery;

		if (rs != null) {
			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd != null) {
				// JDBC columns are 1-based, so column i's values go into columns at index i - 1,
				// and headers and columns stay the same length.
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					headers.add(rsmd.getColumnName(i));
					columns.add(new Strings());
				}
			}

			// Remember the last page's max PK before reading the next page
			if (query.getMaxPkValue() != null && query.getAction()) {
				query.addPrevPk(query.getMaxPkValue());
			} else if (query.getAction()) {
				query.setPrevPks(""); // forward from no current page is page 1 again: no previous pages
			}

			while (rs.next()) {
				Strings tr = new Strings();

				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					String columnValue = "";
					// BLOB contents are not shown, only a marker
					if (rsmd.getColumnType(i) == Types.BLOB) {
						columnValue = "--BLOB Data--";
					} else {
						// getString can return null for SQL NULL, and getHTMLTableBodyRow later
						// shows that as the text "null".
						columnValue = rs.getString(i);
					}
					tr.add(columnValue);
					// Each value goes into both its row and its column, so columns.get(0) lists
					// the first column's values from top to bottom.
					columns.get(i - 1).add(columnValue);
				}
				rows.add(tr);
				// Get PK in case of paginated
				if (query.isPaginated() && !query.isMultiTable() && query.getPkName() != null) {
					// This overwrites the key on every row, so after the loop it holds the key of
					// the last row read. It is set only for a paginated query on a single table
					// that names a key column.
					query.setMaxPkValue(rs.getString(query.getPkName()));
				}
			}
						
			// Reset pagination if there are no rows returned for last page (pk row)
			if (getRowCount() == 0) {				
				query.setMaxPkValue(null);
			} 
		}
		// When rs is null all lists are empty, so every hasNext method returns false right away.
		headerIterator = headers.iterator();
		rowIterator = rows.iterator();
		columnIterator = columns.iterator();
	}

	public Query getQueryObject() {
		return query;
	}

	public String getQuery() {
		return query.getQuery();
	}

	public int getColumnCount() {
		return headers.size();
	}

	public int getRowCount() {
		return rows.size();
	}

	public boolean hasNextHeader() {
		return headerIterator.hasNext();
	}

	public String nextHeader() {
		return headerIterator.next();
	}

	public boolean hasNextRow() {
		return rowIterator.hasNext();
	}

	public Strings nextRow() {
		return rowIterator.next();
	}

	public boolean hasNextColumn() {
		return columnIterator.hasNext();
	}

	public Strings nextColumn() {
		return columnIterator.next();
	}

	class Strings {
		List<String> values = new ArrayList<String>();
		// Created on first use so that values added beforehand are included
		Iterator<String> valueIterator = null;

		/**
		 * Calling this after hasNextValue or nextValue has created the iterator makes that
		 * iterator's next call throw ConcurrentModificationException.
		 */
		public void add(final String value) {
			values.add(value);
		}

		public List<String> getValues() {
			return values;
		}

		public boolean hasNextValue() {
			if (valueIterator == null) {
				valueIterator = values.iterator();
			}
			return valueIterator.hasNext();
		}

		public String nextValue() {
			if (valueIterator == null) {
				valueIterator = values.iterator();
			}
			return valueIterator.next();
		}
	}

	public void print() {
		for (String header : headers) {
			System.out.print(" | " + header);
		}
		System.out.println();
		for (Strings row : rows) {
			for (String val : row.values) {
				System.out.print(" | " + val);
			}
			System.out.println();
		}
	}

	public String getHTMLTableHeaderRow() {
		String html = "<tr>";
		for (String header : headers) {
			html += "<th align=\"left\">" + HTMLEncode.htmlEscape(header) + "</th>";
		}
		html += "</tr>";
		return html;
	}

	/**
	 * An empty row gives "" with no tr. A null cell shows the text "null", and a value
	 * YFCCommon.isVoid accepts shows &nbsp;. Other values are trimmed and then escaped.
	 */
	public String getHTMLTableBodyRow(final List<String> row) {
		if (row.isEmpty()) {
			return "";
		}
		String bodyrow = "<tr>";
		for (String td : row) {
			String escapedStr;
			if (td == null) {
				escapedStr = "null";
			} else if (YFCCommon.isVoid(td)) {
				escapedStr = "&nbsp;";
			} else {
				escapedStr = HTMLEncode.htmlEscape(td.trim());
			}
			// Each cell also gets the nowrapsearchlabel CSS class, so the page's stylesheet can
			// style it.
			bodyrow += "<td align=\"left\" class=\"nowrapsearchlabel\">" + escapedStr + "</td>";
		}
		bodyrow += "</tr>";
		return bodyrow;
	}

	/**
	 * Joins one body row per stored row, in read order, so no rows gives an empty string.
	 */
	public String getHTMLBody() {
		String body = "";
		for (Strings row : rows) {
			body += getHTMLTableBodyRow(row.values);
		}
		return body;
	}

	/**
	 * The header row is always present, even when there are no body rows.
	 */
	public String getHTMLTable() {
		return "<table cellpadding=\"2\" border=\"1\" id=\"QueryResult\">" + getHTMLTableHeaderRow() + getHTMLBody()
				+ "</table>";
	}
}
