package com.evtenia.ga.data.db.dbconfig;

/**
 * The number of rows of one table.
 */
public class DatabaseStatisticsVO {

	private String tableName = null;
	/**
	 * Held as an int, so the largest count it can hold is 2,147,483,647.
	 */
	private int rowCount = 0;

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getRowCount() {
		return this.rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
}
