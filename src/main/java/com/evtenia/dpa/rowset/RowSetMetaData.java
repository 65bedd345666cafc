package com.evtenia.dpa.rowset;

/**
 * The columns of a row set; column indexes start at 1.
 */
public interface RowSetMetaData
{
	/**
	 * Valid indexes are 1 to this count, so a count of 0 means no index is valid.
	 */
	int getColumnCount();

	/**
	 * @return the index of the column with this name (the label, else the name; case ignored)
	 * @throws RowSetException when there is no such column
	 */
	int findColumn(String name) throws RowSetException;

	/**
	 * @throws RowSetException when the index is out of range
	 */
	String getColumnName(int index) throws RowSetException;

	/**
	 * @throws RowSetException when the index is out of range
	 */
	DataType getColumnType(int index) throws RowSetException;
}
