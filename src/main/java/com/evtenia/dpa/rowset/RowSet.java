package com.evtenia.dpa.rowset;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Rows of values with column metadata, read with a cursor like a JDBC result set: next() moves to
 * the first row, then to each following one; getters read the current row (column indexes start
 * at 1) and wasNull() tells whether the value last read was SQL NULL (numeric getters then return
 * 0, boolean false, the others null). Row sets are kept in project variables.
 */
public interface RowSet
{
	RowSetMetaData getMetaData() throws RowSetException;

	/**
	 * @return false when there is no further row
	 */
	boolean next() throws RowSetException;

	/**
	 * This refers to the last value read by any getter, whatever its column.
	 */
	boolean wasNull() throws RowSetException;

	/**
	 * @return the value as the database gave it
	 */
	Object getObject(int index) throws RowSetException;

	String getString(int index) throws RowSetException;

	boolean getBoolean(int index) throws RowSetException;

	byte getByte(int index) throws RowSetException;

	short getShort(int index) throws RowSetException;

	int getInt(int index) throws RowSetException;

	long getLong(int index) throws RowSetException;

	float getFloat(int index) throws RowSetException;

	double getDouble(int index) throws RowSetException;

	BigDecimal getBigDecimal(int index) throws RowSetException;

	Date getDate(int index) throws RowSetException;

	Time getTime(int index) throws RowSetException;

	Timestamp getTimestamp(int index) throws RowSetException;
}
