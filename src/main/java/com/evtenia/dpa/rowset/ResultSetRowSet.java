package com.evtenia.dpa.rowset;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A row set holding in memory all rows and the column metadata of a JDBC result set, so it stays
 * readable after the statement is closed (the SQL task keeps it in a project variable). Values are
 * read as their column type: dates, times and timestamps as the java.sql types, character LOBs as
 * strings, binary columns as byte arrays, the others as the driver's objects. Getters convert
 * between types the way JDBC does (numbers from strings, strings from everything).
 */
public class ResultSetRowSet implements RowSet
{
	private static final String BUNDLE = "com.evtenia.dpa.rowset.RowSetMessages";

	private final Metadata metaData;
	/**
	 * Every row is copied at construction, so memory grows with the size of the result.
	 */
	private final List<Object[]> rows = new ArrayList<>();
	/**
	 * -1 is before the first row and rows.size() is after the last.
	 */
	private int cursor = -1;
	/**
	 * Set by every read through value, including a read whose conversion then fails.
	 */
	private boolean lastWasNull = false;

	/**
	 * Reads the remaining rows of the result set (it is not closed).
	 */
	public ResultSetRowSet(ResultSet rs) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		String[] names = new String[count];
		DataType[] types = new DataType[count];
		for (int i = 0; i < count; i++)
		{
			String label = md.getColumnLabel(i + 1);
			// The label (a column alias) comes first, the name when the driver gives no label;
			// findColumn matches against these names.
			names[i] = label == null || label.isEmpty() ? md.getColumnName(i + 1) : label;
			types[i] = DataType.fromSqlType(md.getColumnType(i + 1));
		}
		this.metaData = new Metadata(names, types);
		// Reading starts at the result set's current position, so rows already consumed are not
		// included.
		while (rs.next())
		{
			Object[] row = new Object[count];
			for (int i = 0; i < count; i++)
				row[i] = read(rs, i + 1, types[i]);
			rows.add(row);
		}
	}

	private static Object read(ResultSet rs, int index, DataType type) throws SQLException
	{
		switch (type)
		{
			case DATE:
				return rs.getDate(index);
			case TIME:
				return rs.getTime(index);
			case TIMESTAMP:
				return rs.getTimestamp(index);
			case CHAR:
			case VARCHAR:
			case LONGVARCHAR:
			case NCHAR:
			case NVARCHAR:
			case LONGNVARCHAR:
			case CLOB:
			case NCLOB:
			case SQLXML:
				return rs.getString(index);
			case BINARY:
			case VARBINARY:
			case LONGVARBINARY:
			case BLOB:
				return rs.getBytes(index);
			default:
				// Columns declared with other types (OTHER, JAVA_OBJECT, DISTINCT and so on) can
				// still come back from the driver as Clob or Blob; those are read as a String or
				// as bytes too.
				Object o = rs.getObject(index);
				if (o instanceof Clob)
					return rs.getString(index);
				if (o instanceof Blob)
					return rs.getBytes(index);
				return o;
		}
	}

	@Override
	public RowSetMetaData getMetaData()
	{
		return metaData;
	}

	@Override
	public boolean next()
	{
		// The cursor stops at rows.size(), so calling next again after the end keeps returning
		// false.
		if (cursor < rows.size())
			cursor++;
		return cursor < rows.size();
	}

	@Override
	public boolean wasNull()
	{
		return lastWasNull;
	}

	private Object value(int index) throws RowSetException
	{
		// No row is current before the first next() or after next() has returned false.
		if (cursor < 0 || cursor >= rows.size())
			throw new RowSetException(message("error.noCurrentRow"));
		metaData.check(index);
		// Column indexes start at 1, so column 1 is array element 0.
		Object o = rows.get(cursor)[index - 1];
		lastWasNull = o == null;
		return o;
	}

	private static String message(String key, Object... args)
	{
		// The bundle is looked up for every message, in the default locale.
		String pattern = ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(key);
		return MessageFormat.format(pattern, args);
	}

	private RowSetException conversionError(int index, Object value, String target)
	{
		// The pattern receives {0} the value, {1} the column index and {2} the target type name.
		return new RowSetException(message("error.conversion", String.valueOf(value), Integer.valueOf(index), target));
	}

	@Override
	public Object getObject(int index) throws RowSetException
	{
		return value(index);
	}

	@Override
	public String getString(int index) throws RowSetException
	{
		Object o = value(index);
		if (o == null)
			return null;
		// Bytes are written as uppercase hex, two digits each. b & 0xFF keeps negative bytes from
		// sign-extending, so {0x0A, (byte) 0xFF} gives "0AFF".
		if (o instanceof byte[])
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : (byte[]) o)
				sb.append(String.format("%02X", b & 0xFF));
			return sb.toString();
		}
		if (o instanceof BigDecimal)
			return ((BigDecimal) o).toPlainString();
		return o.toString();
	}

	@Override
	public boolean getBoolean(int index) throws RowSetException
	{
		Object o = value(index);
		if (o == null)
			return false;
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		// Any non-zero number is true, 0.5 included.
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		// Text is matched after trimming and an empty string counts as false. Any other text is a
		// conversion error.
		String s = o.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes")
			|| s.equalsIgnoreCase("t"))
			return true;
		if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("n") || s.equalsIgnoreCase("no")
			|| s.equalsIgnoreCase("f") || s.isEmpty())
			return false;
		throw conversionError(index, o, "BOOLEAN");
	}

	/**
	 * Numbers are narrowed by the callers with Number's own conversions. There is no range check
	 * and fractions are cut off: 300 read as a byte gives 44, and 2.7 read as an int gives 2.
	 */
	private Number number(int index, String target) throws RowSetException
	{
		Object o = value(index);
		if (o == null)
			return null;
		if (o instanceof Number)
			return (Number) o;
		// A boolean reads as 1 or 0.
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue() ? 1 : 0;
		try
		{
			// E.g. " 12.5 " parses as 12.5. Text that is not a number raises a conversion error
			// naming the target type.
			return new BigDecimal(o.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw conversionError(index, o, target);
		}
	}

	@Override
	public byte getByte(int index) throws RowSetException
	{
		Number n = number(index, "TINYINT");
		return n == null ? 0 : n.byteValue();
	}

	@Override
	public short getShort(int index) throws RowSetException
	{
		Number n = number(index, "SMALLINT");
		return n == null ? 0 : n.shortValue();
	}

	@Override
	public int getInt(int index) throws RowSetException
	{
		Number n = number(index, "INTEGER");
		return n == null ? 0 : n.intValue();
	}

	@Override
	public long getLong(int index) throws RowSetException
	{
		Number n = number(index, "BIGINT");
		return n == null ? 0L : n.longValue();
	}

	@Override
	public float getFloat(int index) throws RowSetException
	{
		Number n = number(index, "REAL");
		return n == null ? 0f : n.floatValue();
	}

	@Override
	public double getDouble(int index) throws RowSetException
	{
		Number n = number(index, "DOUBLE");
		return n == null ? 0d : n.doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int index) throws RowSetException
	{
		Number n = number(index, "DECIMAL");
		if (n == null || n instanceof BigDecimal)
			return (BigDecimal) n;
		// valueOf goes through the double's shortest decimal string, so the double 0.1 gives 0.1
		// and not the long binary expansion that new BigDecimal(double) would give.
		if (n instanceof Double || n instanceof Float)
			return BigDecimal.valueOf(n.doubleValue());
		// Integers, longs and the 1 or 0 of a boolean go through their decimal string, which is
		// exact.
		return new BigDecimal(n.toString());
	}

	@Override
	public Date getDate(int index) throws RowSetException
	{
		Object o = value(index);
		// java.sql.Date is tested first because it is itself a java.util.Date. A Timestamp falls
		// through to the next test and keeps its milliseconds.
		if (o == null || o instanceof Date)
			return (Date) o;
		if (o instanceof java.util.Date)
			return new Date(((java.util.Date) o).getTime());
		if (o instanceof LocalDate)
			return Date.valueOf((LocalDate) o);
		if (o instanceof LocalDateTime)
			return Date.valueOf(((LocalDateTime) o).toLocalDate());
		if (o instanceof OffsetDateTime)
			return new Date(((OffsetDateTime) o).toInstant().toEpochMilli());
		try
		{
			// Text must be in yyyy-[m]m-[d]d form.
			return Date.valueOf(o.toString().trim());
		}
		catch (IllegalArgumentException e)
		{
			throw conversionError(index, o, "DATE");
		}
	}

	@Override
	public Time getTime(int index) throws RowSetException
	{
		Object o = value(index);
		if (o == null || o instanceof Time)
			return (Time) o;
		if (o instanceof java.util.Date)
			return new Time(((java.util.Date) o).getTime());
		if (o instanceof LocalTime)
			return Time.valueOf((LocalTime) o);
		if (o instanceof LocalDateTime)
			return Time.valueOf(((LocalDateTime) o).toLocalTime());
		try
		{
			// Text must be in hh:mm:ss form.
			return Time.valueOf(o.toString().trim());
		}
		catch (IllegalArgumentException e)
		{
			throw conversionError(index, o, "TIME");
		}
	}

	@Override
	public Timestamp getTimestamp(int index) throws RowSetException
	{
		Object o = value(index);
		if (o == null || o instanceof Timestamp)
			return (Timestamp) o;
		if (o instanceof java.util.Date)
			return new Timestamp(((java.util.Date) o).getTime());
		if (o instanceof LocalDateTime)
			return Timestamp.valueOf((LocalDateTime) o);
		// A date alone becomes midnight of that day in the default time zone.
		if (o instanceof LocalDate)
			return Timestamp.valueOf(((LocalDate) o).atStartOfDay());
		if (o instanceof OffsetDateTime)
			return Timestamp.from(((OffsetDateTime) o).toInstant());
		try
		{
			// Text must be in yyyy-[m]m-[d]d hh:mm:ss[.f...] form.
			return Timestamp.valueOf(o.toString().trim());
		}
		catch (IllegalArgumentException e)
		{
			throw conversionError(index, o, "TIMESTAMP");
		}
	}

	/**
	 * The column names and types read from the result set.
	 */
	private static final class Metadata implements RowSetMetaData
	{
		private final String[] names;
		private final DataType[] types;

		Metadata(String[] names, DataType[] types)
		{
			this.names = names;
			this.types = types;
		}

		void check(int index) throws RowSetException
		{
			// The message receives {0} the index and {1} the column count.
			if (index < 1 || index > names.length)
				throw new RowSetException(message("error.invalidColumnIndex", Integer.valueOf(index), Integer.valueOf(names.length)));
		}

		@Override
		public int getColumnCount()
		{
			return names.length;
		}

		@Override
		public int findColumn(String name) throws RowSetException
		{
			// A null name goes straight to not found. Otherwise the name is trimmed, case is
			// ignored, and when names repeat the first matching column wins.
			if (name != null)
				for (int i = 0; i < names.length; i++)
					if (name.trim().equalsIgnoreCase(names[i]))
						return i + 1;
			throw new RowSetException(message("error.columnNotFound", name));
		}

		@Override
		public String getColumnName(int index) throws RowSetException
		{
			check(index);
			return names[index - 1];
		}

		@Override
		public DataType getColumnType(int index) throws RowSetException
		{
			check(index);
			return types[index - 1];
		}
	}
}
