package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.io.Serializable;

/**
 * Holds the properties of a table from a database. A list of these objects
 * could be used to represent all Tables from a database.
 * 
 */
public class Table extends DBObject implements Serializable
{
	private static final long serialVersionUID = -2295070722766282832L;
	String type = null;
	Schema schema = null;
	String separator = ".";

	/**
	 * Constructor
	 */
	public Table(String name, String description, String type, Schema schema,
			String separator)
	{
		super(name, description);
		this.type = type;
		this.schema = schema;

		if (separator != null)
		{
			this.separator = separator;
		}
	}

	/**
	 * Returns the table type.
	 * 
	 * @return String - Returns the table type.
	 */
	public String getType()
	{
		return type;
	}

	public void setType(String newType)
	{
		this.type = newType;
	}

	/**
	 * Returns the schema this table belongs to.
	 * 
	 * @return Schema - the schema this table belongs to.
	 */
	public Schema getSchema()
	{
		return schema;
	}

	/**
	 * Return the name of the schmea this table belongs to.
	 * 
	 * @return String  name of schema
	 */
	public String getSchemaName()
	{
		// A table without a schema reports a null schema name rather than throwing.
		if (schema != null)
		{
			return schema.getName();
		}
		else
		{
			return null;
		}
	}

	public void setSchema(Schema schema)
	{
		this.schema = schema;
	}

	/**
	 * Returns a quoted string representing this table using the given quotes.
	 * 
	 * @return a quoted string representing this table using the given quotes.
	 */
	public String getQuotedName(String ltQuote, String rtQuote)
	{
		return ltQuote + name + rtQuote;
	}

	/**
	 * Returns the full name for this table in the format SCHEMA.TABLE
	 * 
	 * @return the full name for this table in the format SCHEMA.TABLE
	 */
	public String getFullName()
	{
		// Without a schema, only the bare table name is returned, with no separator.
		if (schema != null)
		{
			return getSchema().getName() + separator + getName();
		}
		else
		{
			return getName();
		}
	}

	/**
	 * Returns the full, quoted name for this table in the format
	 * <ltQuote>SCHEMA<rtQuote>.<ltQuote>TABLE<rtQuote>
	 * 
	 * @param ltQuote
	 *            left quotation character
	 * @param rtQuote
	 *            right quotation character
	 * @return the full, quoted name for this table in the format <ltQuote>SCHEMA<rtQuote>.<ltQuote>TABLE<rtQuote>
	 */
	public String getQuotedFullName(String ltQuote, String rtQuote)
	{
		if (schema != null)
		{
			return schema.getQuotedName(ltQuote, rtQuote) + separator
					+ getQuotedName(ltQuote, rtQuote);
		}
		else
		{
			return ltQuote + getName() + rtQuote;
		}
	}

	public boolean equals(Object obj)
	{
		// A table also equals a String that matches its full name, ignoring case; this is not
		// symmetric with String.equals.
		if (obj != null && (obj instanceof Table || obj instanceof String))
		{
			if (obj instanceof Table)
			{
				Table table = (Table) obj;

				return getFullName().equalsIgnoreCase(table.getFullName());
			}
			else
			{
				String str = (String) obj;

				return getFullName().equalsIgnoreCase(str);
			}
		}
		else
		{
			return false;
		}
	}

	public boolean equals(String str)
	{
		return str.equalsIgnoreCase(getFullName());
	}

	/**
	 * Returns an object name that's uses for the object list popup window.
	 * 
	 * @return the full table name
	 */
	public String getDisplayName()
	{
		return getFullName();
	}

	public int hashCode()
	{
		return super.hashCode();
	}

	public String toString()
	{
		return getFullName();
	}
}
