package com.evtenia.ga.ui.core.tools.sqlwizard;

/**
 * Holds the properties of a Schema from a database.
 * A list of these objects could be used to represent all Schemas
 * from a database.
 *
 */
public class Schema extends DBObject
{

	/**
	   Constructor
	 */
	public Schema(String name)
	{
		// Schemas carry no description.
		super(name, null);
	}

	/**
	   Returns a quoted string representing this schema using the given quotes.
	   @param ltQuote left quotation character
	   @param rtQuote right quotation character
	   @return Strng - a quoted string representing this schema using the given quotes.
	 */
	public String getQuotedName(String ltQuote, String rtQuote)
	{
		return ltQuote + name + rtQuote;
	}

	/**
	 * Equality is a case-insensitive name match, while hashCode is inherited, so hashing may not
	 * agree with equals.
	 */
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof Schema)
		{
			Schema schema = (Schema) obj;

			return getName().equalsIgnoreCase(schema.getName());
		}
		else
		{
			return false;
		}
	}

	public boolean equals(String str)
	{
		return str.equalsIgnoreCase(getName());
	}

	/**
	 * Returns an object name that's uses for the object list popup window.
	 * @return the schema name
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
