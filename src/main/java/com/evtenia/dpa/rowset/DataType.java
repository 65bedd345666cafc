package com.evtenia.dpa.rowset;

import java.sql.Types;

/**
 * The SQL data type of a row set column (the java.sql.Types it stands for). Project attributes
 * name these constants (case ignored).
 */
public enum DataType
{
	/**
	 * Each constant keeps the java.sql.Types code it stands for; the codes are all different.
	 */
	ARRAY(Types.ARRAY),
	BIGINT(Types.BIGINT),
	BINARY(Types.BINARY),
	BIT(Types.BIT),
	BLOB(Types.BLOB),
	BOOLEAN(Types.BOOLEAN),
	CHAR(Types.CHAR),
	CLOB(Types.CLOB),
	DATALINK(Types.DATALINK),
	DATE(Types.DATE),
	DECIMAL(Types.DECIMAL),
	DISTINCT(Types.DISTINCT),
	DOUBLE(Types.DOUBLE),
	FLOAT(Types.FLOAT),
	INTEGER(Types.INTEGER),
	JAVA_OBJECT(Types.JAVA_OBJECT),
	LONGNVARCHAR(Types.LONGNVARCHAR),
	LONGVARBINARY(Types.LONGVARBINARY),
	LONGVARCHAR(Types.LONGVARCHAR),
	NCHAR(Types.NCHAR),
	NCLOB(Types.NCLOB),
	NULL(Types.NULL),
	NUMERIC(Types.NUMERIC),
	NVARCHAR(Types.NVARCHAR),
	OTHER(Types.OTHER),
	REAL(Types.REAL),
	REF(Types.REF),
	ROWID(Types.ROWID),
	SMALLINT(Types.SMALLINT),
	SQLXML(Types.SQLXML),
	STRUCT(Types.STRUCT),
	TIME(Types.TIME),
	TIME_WITH_TIMEZONE(Types.TIME_WITH_TIMEZONE),
	TIMESTAMP(Types.TIMESTAMP),
	TIMESTAMP_WITH_TIMEZONE(Types.TIMESTAMP_WITH_TIMEZONE),
	TINYINT(Types.TINYINT),
	VARBINARY(Types.VARBINARY),
	VARCHAR(Types.VARCHAR);

	private final int sqlType;

	private DataType(int sqlType)
	{
		this.sqlType = sqlType;
	}

	/**
	 * @return the data type of a java.sql.Types code; OTHER for a code not listed
	 */
	public static DataType fromSqlType(int sqlType)
	{
		// A code not in this list, such as a vendor-specific type, comes back as OTHER.
		for (DataType t : values())
			if (t.sqlType == sqlType)
				return t;
		return OTHER;
	}
}
