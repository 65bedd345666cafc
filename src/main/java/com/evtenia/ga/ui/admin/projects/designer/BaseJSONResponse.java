package com.evtenia.ga.ui.admin.projects.designer;

/**
 * Helpers for classes that write JSON text by hand: a key, a key with a string, boolean or number
 * value, and string escaping.
 */
public class BaseJSONResponse
{
	/**
	 * This response as JSON text; an empty object unless a subclass writes its own.
	 */
	public String getJSON()
	{
		return "{}";
	}

	/**
	 * "key": followed by the quoted, escaped value, or by null.
	 */
	protected static String formatJSON(String key, String value)
	{
		// A null value becomes the bare JSON literal null, not an empty string.
		return formatJSONKey(key) + (value == null ? "null" : escapeJSON(value, true));
	}

	protected static String formatJSON(String key, boolean value)
	{
		// Booleans and ints are written unquoted, as JSON literals.
		return formatJSONKey(key) + value;
	}

	protected static String formatJSON(String key, int value)
	{
		return formatJSONKey(key) + value;
	}

	/**
	 * The quoted key and a colon, for a value the caller writes itself.
	 */
	protected static String formatJSONKey(String key)
	{
		return escapeJSON(key, true) + ":";
	}

	/**
	 * Escapes a string for a JSON string literal (quotes, backslashes, control characters, and
	 * "&lt;/" so the text may sit in a script element); with quote set the result is also put in
	 * double quotes. A null string gives an empty one.
	 */
	protected static String escapeJSON(String value, boolean quote)
	{
		StringBuilder sb = new StringBuilder();
		// With quote false the caller gets only the escaped content and supplies its own quotes.
		if (quote)
			sb.append('"');
		if (value != null)
		{
			for (int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);
				switch (c)
				{
					case '"':
						sb.append("\\\"");
						break;
					case '\\':
						sb.append("\\\\");
						break;
					case '\n':
						sb.append("\\n");
						break;
					case '\r':
						sb.append("\\r");
						break;
					case '\t':
						sb.append("\\t");
						break;
					case '\b':
						sb.append("\\b");
						break;
					case '\f':
						sb.append("\\f");
						break;
					case '/':
						// Only a slash right after '<' is escaped, so "</script>" becomes
						// "<\/script>"; every other slash is copied as is.
						sb.append(i > 0 && value.charAt(i - 1) == '<' ? "\\/" : "/");
						break;
					default:
						if (c < 0x20 || c == '\u2028' || c == '\u2029')
							sb.append(String.format("\\u%04x", (int) c));
						else
							sb.append(c);
				}
			}
		}
		if (quote)
			sb.append('"');
		return sb.toString();
	}
}
