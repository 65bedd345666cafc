package com.evtenia.ga.data.db.dbconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A table and its columns, in the order the database copy and conversion tools handle them.
 */
public class TableDefinition {

	private String tableName = null;
	/**
	 * Starts empty and is never null. The order of addColumn calls is the column order.
	 */
	private List<String> columns = new ArrayList<String>();

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Returns the list itself, so a caller's changes alter this definition.
	 */
	public List<String> getColumns() {
		return this.columns;
	}

	public void addColumn(String column) {
		columns.add(column);
	}
}
