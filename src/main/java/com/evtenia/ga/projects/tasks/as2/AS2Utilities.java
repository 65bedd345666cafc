package com.evtenia.ga.projects.tasks.as2;

/**
 * Helpers for AS2 header values. AS2-From and AS2-To values containing spaces or special
 * characters are sent as quoted strings (RFC 4130 section 6.2); AS2 ids are compared and looked up
 * in their plain form.
 */
public final class AS2Utilities
{
	private AS2Utilities()
	{
	}

	/**
	 * Returns the plain AS2 id of a header value: trimmed, and when enclosed in double quotes
	 * without them, with backslash escapes resolved. Null gives null.
	 */
	public static String deenvelopHeader(String value)
	{
		if (value == null)
		{
			return null;
		}
		String v = value.trim();
		if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
		{
			StringBuilder sb = new StringBuilder(v.length());
			boolean escape = false;
			// Skips the enclosing quotes and keeps the character after each backslash, e.g. "a\"b"
			// quoted gives a"b. A lone trailing backslash is dropped.
			for (int i = 1; i < v.length() - 1; i++)
			{
				char c = v.charAt(i);
				if (escape)
				{
					sb.append(c);
					escape = false;
				}
				else if (c == '\\')
				{
					escape = true;
				}
				else
				{
					sb.append(c);
				}
			}
			return sb.toString();
		}
		return v;
	}

	/**
	 * Returns the header value for an AS2 id: quoted (with quotes and backslashes escaped) when the
	 * id contains characters other than letters, digits and the printable ASCII characters allowed
	 * in an atom; unchanged otherwise. Null gives null.
	 */
	public static String envelopHeader(String as2Id)
	{
		if (as2Id == null)
		{
			return null;
		}
		// An empty id is always quoted, giving "", so the header is never blank.
		boolean quote = as2Id.isEmpty();
		for (int i = 0; i < as2Id.length() && !quote; i++)
		{
			char c = as2Id.charAt(i);
			// Control characters, space, non-ASCII and the MIME tspecials force quoting, e.g. my
			// id becomes "my id".
			if (c <= ' ' || c >= 127 || "()<>@,;:\\\"/[]?=".indexOf(c) >= 0)
			{
				quote = true;
			}
		}
		if (!quote)
		{
			return as2Id;
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : as2Id.toCharArray())
		{
			if (c == '"' || c == '\\')
			{
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append('"').toString();
	}
}
