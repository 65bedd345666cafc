package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.commons.StringUtilities;

import java.io.Serializable;
import java.sql.Types;

/**
 * Holds the properties of a column from database.
 * A list of these objects could be used to represent all columns
 * (grouped by table) from a database.
 *
 */
public class Column extends DBObject implements Serializable
{
	/**
	 * Serialization id; changing it stops older serialized columns from being read back.
	 */
	private static final long serialVersionUID = -2710416866426070562L;
	DataType dataType = null;
	Table table = null;
	int nullable = 0;
	/**
	 * Default separator between table and column; the constructor keeps it when null is passed.
	 */
	String separator = ".";
	int headingTypeIndicator = 0;
	String customHeading = null;
	int columnPosition = 0;
	String value = null;

	/**
	   Constructor
	   @param name - name of column
	   @param dataType - data type of column
	   @param nullable - 1 if column accepts null values, otherwise 0
	   @param table - the table this column belongs to
    */
	public Column(String name, String description, DataType dataType,
			int nullable, Table table, String separator, int columnPosition, String value)
	{
		super(name, description);
		this.dataType = dataType;
		this.nullable = nullable;
		this.table = table;

		if (separator != null)
		{
			this.separator = separator;
		}
		this.columnPosition = columnPosition;
		// A value wrapped in single quotes arrives stripped, so 'abc' is held as abc and 'it''s'
		// as it's; setValue stores its argument unchanged.
		this.value = stripQuotes(value);
	}

	/**
	   Returns the table this column belongs to.
	   @return Table - the table this column belongs to
	 */
	public Table getTable()
	{
		return table;
	}

	public void setTable(Table table)
	{
		this.table = table;
	}

	public String getTableName()
	{
		// Throws NullPointerException when no table is set; the other name builders that use table
		// behave the same.
		return table.getName();
	}

	public String getSchemaName()
	{
		return table.getSchemaName();
	}

	/**
	   Returns the display form of the current data type, such as CHAR(10).
	   @return String - the display form of the current data type
	 */
	public String getDataTypeDisplay()
	{
		return dataType.toString();
	}

	/**
	   Returns the data type of this column.
	   For example, Types.CHAR.
	   @return int - the data type of this column
	   @see java.sql.Types
	 */
	public int getDataType()
	{
		return dataType.getValue();
	}

	public void setDataType(DataType dataType)
	{
		this.dataType = dataType;
	}

	/**
	   Returns 1 if this column accepts null values, otherwise 0.
	   @return int - 1 if this column accepts null values, otherwise 0.
	 */
	public int getNullable()
	{
		return nullable;
	}

	public String getDisplayNullable()
	{
		// Only exactly 1 counts as nullable; any other number yields the "no" key. Both results
		// are message keys, not display text.
		if (nullable == 1)
		{
			return "option.yes";
		}
		else
		{
			return "option.no";
		}
	}

	/**
	   Returns the custom column heading.
	   @return String - the custom column heading.
	 */
	public String getCustomHeading()
	{
		return customHeading;
	}

	public void setCustomHeading(String customHeading)
	{
		this.customHeading = customHeading;
	}

	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Empty or null values become the ? placeholder. Character-like types, which here include
	 * dates, times and binaries, are wrapped in single quotes, so abc becomes 'abc' and 42 on an
	 * INTEGER stays 42. An embedded single quote is doubled, so it's becomes 'it''s'.
	 */
	public String getFormatedValue()
	{
		if ( StringUtilities.isEmpty(value))
			return "?";

		if (dataType != null && isCharacterSQLType(dataType.getValue()))
		{
			return "'"+value.replace("'", "''")+"'";
		}
		else
		{
			return value;
		}
	}

	/**
	   Returns a simple (no quoted) string representing this column.
	   Example: TABLE.NAME
	   @return String - a simple (no quoted) string representing this column.
	 */
	public String getFullName()
	{
		return table.getFullName() + separator + getName();
	}

	/**
	   Returns a simple (no quoted) string representing this column with a
	   custom column heading.
	   Example: NAME AS "NAME2"
	   @return String - a simple (no quoted) string representing this column with a
	   custom column heading.
	 */
	public String getCustomName()
	{
		// A blank or whitespace-only heading falls back to the column name, so the AS clause is
		// always emitted.
		if (customHeading != null && customHeading.trim().length() > 0)
		{
			return name + " AS \"" + customHeading + "\"";
		}
		else
		{
			return name + " AS \"" + name + "\"";
		}
	}

	/**
	   Returns a simple (no quoted) string representing this column, includding
	   schema and table, with a custom column heading. 
	   Example: TABLE.NAME AS "NAME2"
	   @return String - a simple (no quoted) string representing this column, includding
	   schema and table, with a custom column heading. 
	 */
	public String getCustomFullName()
	{
		// The separator and name are appended after the table's full name, so SCHEMA.TABLE becomes
		// SCHEMA.TABLE.NAME AS "HEADING".
		return table.getFullName() + separator + getCustomName();
	}

	/**
	   Returns a simple (no quoted) string representing this column with a
	   column description as column heading.
	   Example: NAME AS "EMPLOYEE NAME"
	   @return String - a simple (no quoted) string representing this column with a
	   column description as column heading.
	 */
	public String getDescriptionName()
	{
		if (description != null && description.trim().length() > 0)
		{
			return name + " AS \"" + description + "\"";
		}
		else
		{
			return name + " AS \"" + name + "\"";
		}
	}

	/**
	   Returns a simple (no quoted) string representing this column, including
	   schema and table, with a column description as column heading. 
	   Example: TABLE.NAME AS "EMPLOYEE NAME"
	   @return String - a simple (no quoted) string representing this column, including
	   schema and table, with a column description as column heading. 
	 */
	public String getDescriptionFullName()
	{
		if (description != null && description.trim().length() > 0)
		{
			return getFullName() + " AS \"" + description + "\"";
		}
		else
		{
			return getFullName() + " AS \"" + name + "\"";
		}
	}

	/**
	   Returns a quoted string representing this column with the given quotes.
	   @param ltQuote left quotation character
	   @param rtQuote right quotation character
	   @return String - a quoted string representing this column with the given quotes.
	 */
	public String getQuotedName(String ltQuote, String rtQuote)
	{
		return ltQuote + getName() + rtQuote;
	}

	/**
	   Returns a quoted string representing this column, including schema and
	   table, with the given quotes.
	   @param ltQuote left quotation character
	   @param rtQuote right quotation character
	   @return String - a quoted string representing this column, including schema and
	   table, with the given quotes.
	 */
	public String getQuotedFullName(String ltQuote, String rtQuote)
	{
		return table.getQuotedFullName(ltQuote, rtQuote) + separator
				+ getQuotedName(ltQuote, rtQuote);
	}

	/**
	   Returns a quoted string representing this column with a custom column heading,
	   using the given quotes.
	   @param ltQuote left quotation character
	   @param rtQuote right quotation character
	   @return String - a quoted string representing this column with a custom column heading
	 */
	public String getQuotedCustomName(String ltQuote, String rtQuote)
	{
		if (customHeading != null && customHeading.trim().length() > 0)
		{
			return ltQuote + name + rtQuote + " AS \"" + customHeading + "\"";
		}
		else
		{
			return ltQuote + name + rtQuote + " AS \"" + name + "\"";
		}
	}

	/**
	   Returns a quoted string representing this column, including schema and
	   table, with a custom column heading, using the given quotes.
	   @param ltQuote left quotation character
	   @param rtQuote right quotation character
	   @return String - a quoted string representing this column, including schema and
	   table, with a custom column heading
	 */
	public String getQuotedCustomFullName(String ltQuote, String rtQuote)
	{
		return table.getQuotedFullName(ltQuote, rtQuote) + separator
				+ getQuotedCustomName(ltQuote, rtQuote);
	}

	/**
	   Returns a quoted string representing this column with a column description
	   as column heading, using the given quotes.
	   @param ltQuote left quotation character
	   @param rtQuote right quotation character
	   @return String - a quoted string representing this column with a column description
	   as column heading
	 */
	public String getQuotedDescriptionName(String ltQuote, String rtQuote)
	{
		if (description != null && description.trim().length() > 0)
		{
			return getQuotedName(ltQuote, rtQuote) + " AS \"" + description
					+ "\"";
		}
		else
		{
			return getQuotedName(ltQuote, rtQuote) + " AS \"" + name + "\"";
		}
	}

	/**
	   Returns a quoted string representing this column, including schema and
	   table, with descrption column heading, using the given quotes.
	   @param ltQuote left quotation character
	   @param rtQuote right quotation character
	   @return String - a quoted string representing this column, including schema and
	   table, with descrption column heading, using the given quotes.
	 */
	public String getQuotedDescriptionFullName(String ltQuote, String rtQuote)
	{
		if (description != null && description.trim().length() > 0)
		{
			return getQuotedFullName(ltQuote, rtQuote) + " AS \"" + description
					+ "\"";
		}
		else
		{
			return getQuotedFullName(ltQuote, rtQuote) + " AS \"" + name
					+ "\"";
		}
	}

	public int getColumnPosition()
	{
		return columnPosition;
	}

	/**
	 * The column name comes first, so columns sort by name and then by SCHEMA.TABLE, with no
	 * separator between the parts.
	 */
	public String getSortableNameByColumnSchemaTable()
	{
		return getName() + table.getFullName();
	}

	/**
	 * Removes only one outer pair of single quotes, and only when both ends carry one; a lone
	 * quote is left as it is.
	 */
	private String stripQuotes(String name)
	{
		if (StringUtilities.isNotEmpty(name) && name.length() >= 2)
		{
			if (name.charAt(0) == '\''
					&& name.charAt(name.length() - 1) == '\'')
			{
				name = name.substring(1, name.length() - 1).replace("''", "'");
			}
		}
		return name;
	}

	/**
	 * Returns true for types whose literals are written in quotes; it is used to decide quoting in
	 * getFormatedValue.
	 */
	public static boolean isCharacterSQLType(int dtyp)
	{
		return dtyp == Types.BINARY || dtyp == Types.CHAR
				|| dtyp == Types.DATE || dtyp == Types.LONGVARBINARY
				|| dtyp == Types.LONGVARCHAR || dtyp == Types.OTHER
				|| dtyp == Types.TIME || dtyp == Types.TIMESTAMP
				|| dtyp == Types.VARBINARY || dtyp == Types.VARCHAR;
	}

	/**
	 * Equality is the case-insensitive full name, but hashCode is inherited, so equal columns may
	 * hash differently in hash collections.
	 */
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof Column)
		{
			Column column = (Column) obj;

			return getFullName().equalsIgnoreCase(column.getFullName());
		}
		else
		{
			return false;
		}
	}

	/**
	 * An overload, not an override; collections never call it, and a null argument throws.
	 */
	public boolean equals(String str)
	{
		return str.equalsIgnoreCase(getFullName());
	}

	/**
	 * Returns an object name that's uses for the object list popup window.
	 * @return the column name
	 */
	public String getDisplayName()
	{
		return getName();
	}

	public int hashCode()
	{
		return super.hashCode();
	}

	public String toString()
	{
		return getName();
	}
}
