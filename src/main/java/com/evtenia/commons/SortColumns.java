package com.evtenia.commons;

import java.util.List;

/**
 * The columns that a list may be sorted on. Each subclass names its columns in
 * {@link #buildColumnList()}; a sort column taken from a request is checked against them before it
 * is put into SQL.
 */
public abstract class SortColumns {

	/** The allowed columns, set by {@link #buildColumnList()}. */
	protected List<String> columns = null;

	/**
	 * Sets {@link #columns} to the allowed column names.
	 */
	protected abstract void buildColumnList();

	/**
	 * Returns true if the name is one of the allowed columns, ignoring case.
	 */
	public boolean validateColumn(String name) {
		List<String> list;
		// The list is built once, under the lock, on first use; if buildColumnList leaves it null,
		// it is tried again next time and every name is rejected.
		synchronized (this) {
			if (columns == null) {
				buildColumnList();
			}
			list = columns;
		}
		if (name == null || list == null) {
			return false;
		}
		for (String column : list) {
			// The name is trimmed, so " name " matches "name".
			if (column.equalsIgnoreCase(name.trim())) {
				return true;
			}
		}
		return false;
	}
}
