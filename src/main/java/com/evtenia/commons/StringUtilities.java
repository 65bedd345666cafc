package com.evtenia.commons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.text.StringEscapeUtils;

/**
 * String helpers shared by the whole server: emptiness checks, CSV lists, escaping, date parsing
 * in the project formats, and small conversions.
 */
public final class StringUtilities {

	/** Date format of date attributes. */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** Date and time format of date-time attributes. */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Characters of generated random strings. */
	private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** Characters that have a meaning in a regular expression. */
	private static final String REGEX_CHARACTERS = "\\^$.|?*+()[]{}";

	private StringUtilities() {
	}

	/**
	 * Returns true if the string is null or holds only white space.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Returns true if the string holds something other than white space.
	 */
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Returns the string trimmed, or null for null.
	 */
	public static String safeTrim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * Parses "true" or "false".
	 *
	 * @throws IllegalArgumentException
	 *             for any other value
	 */
	public static boolean parseBoolean(String s) {
		if ("true".equals(s)) {
			return true;
		}
		if ("false".equals(s)) {
			return false;
		}
		throw new IllegalArgumentException("Invalid boolean value: " + s);
	}

	/**
	 * Cuts the string to at most the given number of characters.
	 */
	public static String chop(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, maxLength);
	}

	/**
	 * Shortens the string to the given length by replacing its middle with "...".
	 */
	public static String shorten(String s, int maxLength) {
		// With no leading count, half the length goes to the start: ("abcdefghijklmnopqrst", 10)
		// gives "abcde...st".
		return shorten(s, maxLength, maxLength / 2);
	}

	/**
	 * Shortens the string to the given length: the first <code>leading</code> characters, "..."
	 * and as much of the end as still fits.
	 */
	public static String shorten(String s, int maxLength, int leading) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		String dots = "...";
		// Too short for the dots: the string is simply cut.
		if (maxLength <= dots.length()) {
			return s.substring(0, maxLength);
		}
		// Example: length 20, maxLength 10, leading 5: head 5, tail 10 - 3 - 5 = 2. A leading
		// above maxLength - 3 leaves no tail.
		int head = Math.min(leading, maxLength - dots.length());
		int tail = maxLength - dots.length() - head;
		return s.substring(0, head) + dots + s.substring(s.length() - tail);
	}

	/**
	 * Tells whether the string contains white space.
	 *
	 * @param trim
	 *            true to ignore leading and trailing white space
	 */
	public static boolean containsWhiteSpaces(String s, boolean trim) {
		if (s == null) {
			return false;
		}
		String value = trim ? s.trim() : s;
		for (int i = 0; i < value.length(); i++) {
			if (Character.isWhitespace(value.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the occurrences of <code>sub</code> in <code>s</code>.
	 */
	public static int countSubstrings(String s, String sub, boolean ignoreCase) {
		if (s == null || sub == null || sub.length() == 0) {
			return 0;
		}
		// Both sides are lower-cased with the default locale before comparing.
		String text = ignoreCase ? s.toLowerCase() : s;
		String find = ignoreCase ? sub.toLowerCase() : sub;
		int count = 0;
		int index = text.indexOf(find);
		while (index >= 0) {
			count++;
			// The search restarts after the match, so matches never overlap: "aa" occurs twice in
			// "aaaa", not three times.
			index = text.indexOf(find, index + find.length());
		}
		return count;
	}

	/**
	 * Splits a comma separated list, trimming each value.
	 *
	 * @return the values, or null for null
	 */
	public static String[] csvToStringArray(String csv) {
		return csvToStringArray(csv, true);
	}

	/**
	 * Splits a comma separated list. Values in double quotes may hold commas, and a doubled quote
	 * inside them stands for one quote.
	 *
	 * @return the values, or null for null
	 */
	public static String[] csvToStringArray(String csv, boolean trim) {
		if (csv == null) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		// Example: a, "b,c" ,d gives "a", "b,c", "d". "" gives one empty value, and a trailing
		// comma adds an empty last value.
		for (int i = 0; i < csv.length(); i++) {
			char c = csv.charAt(i);
			if (quoted) {
				if (c == '"') {
					// "" inside quotes is one literal quote; any other quote ends the quoted part.
					if (i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
						value.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					value.append(c);
				}
			} else if (c == '"' && value.toString().trim().length() == 0) {
				value.setLength(0);
				quoted = true;
			} else if (c == ',') {
				values.add(trim ? value.toString().trim() : value.toString());
				value.setLength(0);
			} else {
				// Text after a closing quote is appended to the same value.
				value.append(c);
			}
		}
		// The last value is always added, so the array is never empty.
		values.add(trim ? value.toString().trim() : value.toString());
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Joins the values into a comma separated list, quoting values as needed.
	 */
	public static String stringArrayToCSV(String[] values) {
		return values == null ? null : CollectionsUtilities.listToCSV(Arrays.asList(values));
	}

	/**
	 * Puts a CSV field in double quotes when it holds a comma, a quote or a line break; quotes in
	 * it are doubled. Null becomes an empty field.
	 */
	public static String qualifyCSVField(String field) {
		if (field == null) {
			return "";
		}
		if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\n') < 0
				&& field.indexOf('\r') < 0) {
			return field;
		}
		// Example: a"b becomes "a""b", which csvToStringArray reads back as a"b.
		return '"' + field.replace("\"", "\"\"") + '"';
	}

	/**
	 * Escapes the characters that have a meaning in a regular expression.
	 */
	public static String escapeForRegex(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (REGEX_CHARACTERS.indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Doubles each backslash, as a regular expression replacement needs.
	 */
	public static String escapeBackslash(String s) {
		return s == null ? null : s.replace("\\", "\\\\");
	}

	/**
	 * Escapes the string for HTML.
	 */
	public static String escapeHTMLEntities(String s) {
		// escapeHtml4 leaves the apostrophe alone; it is escaped as well so the result is safe
		// inside single-quoted attributes.
		return s == null ? null : StringEscapeUtils.escapeHtml4(s).replace("'", "&#39;");
	}

	/**
	 * Escapes the string for XML text and attribute values.
	 */
	public static String escapeXMLEntities(String s) {
		return s == null ? null : StringEscapeUtils.escapeXml10(s);
	}

	/**
	 * Escapes the string for a JavaScript string literal.
	 */
	public static String escapeJavaScript(String s) {
		return s == null ? null : StringEscapeUtils.escapeEcmaScript(s);
	}

	/**
	 * Removes the query part (from the first "?") of a URI.
	 */
	public static String removeURIParameters(String uri) {
		if (uri == null) {
			return null;
		}
		int index = uri.indexOf('?');
		return index < 0 ? uri : uri.substring(0, index);
	}

	/**
	 * Removes a variable reference wrapper: "${name}" becomes "name". Other values are returned
	 * trimmed.
	 */
	public static String stripVariable(String s) {
		if (s == null) {
			return null;
		}
		String value = s.trim();
		if (value.startsWith("${") && value.endsWith("}")) {
			value = value.substring(2, value.length() - 1).trim();
		}
		return value;
	}

	/**
	 * Splits the string into groups of the given length, joined by hyphens.
	 */
	public static String hyphenate(String s, int groupLength) {
		// A group length of 0 or less returns the string unchanged.
		if (s == null || groupLength <= 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length() + s.length() / groupLength);
		// Example: ("ABCDEFGH", 3) gives "ABC-DEF-GH"; the last group may be shorter.
		for (int i = 0; i < s.length(); i += groupLength) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(s, i, Math.min(s.length(), i + groupLength));
		}
		return sb.toString();
	}

	/**
	 * Generates a string of random upper case letters and digits.
	 *
	 * @param providerName
	 *            the security provider whose random generator is used if it has one
	 */
	public static String generateRandomString(int length, String providerName) {
		SecureRandom random;
		try {
			// Any failure, such as an unknown or null provider or no "DEFAULT" algorithm, falls
			// back to the platform's default generator.
			random = SecureRandom.getInstance("DEFAULT", providerName);
		} catch (Exception e) {
			random = new SecureRandom();
		}
		// The length must not be negative; 0 gives "".
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
		}
		return sb.toString();
	}

	/**
	 * Returns the SHA-256 digest of the string's UTF-8 bytes as lower case hex.
	 */
	public static String hash(String s) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// A null string throws NullPointerException.
		return Hex.encode(digest.digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Returns the 16 bytes of the UUID, most significant first.
	 */
	public static byte[] asByteArray(UUID uuid) {
		// ByteBuffer writes big-endian, so the bytes follow the UUID's text order.
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
		return buffer.array();
	}

	/**
	 * Returns the date format of date values, yyyy-MM-dd.
	 */
	public static String getDateFormat() {
		return DATE_FORMAT;
	}

	/**
	 * Parses a date in the yyyy-MM-dd format.
	 */
	public static Date parseDate(String s) throws ParseException {
		return parseDate(s, false);
	}

	/**
	 * Parses a date in the yyyy-MM-dd format, leniently or not.
	 */
	public static Date parseDate(String s, boolean lenient) throws ParseException {
		return parse(s, DATE_FORMAT, lenient);
	}

	/**
	 * Parses a date and time in the yyyy-MM-dd HH:mm:ss format.
	 */
	public static Date parseDateTime(String s) throws ParseException {
		return parse(s, DATE_TIME_FORMAT, false);
	}

	/**
	 * Parses a date and time, or else a date alone.
	 */
	public static Date parseDateOrDateTime(String s) throws ParseException {
		try {
			// The date-time format goes first: a date alone fails it, and a date with a time fails
			// the plain date format because trailing text is rejected.
			return parseDateTime(s);
		} catch (ParseException e) {
			return parseDate(s);
		}
	}

	private static Date parse(String s, String format, boolean lenient) throws ParseException {
		if (s == null) {
			throw new ParseException("No date given", 0);
		}
		// A new formatter is made for each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(lenient);
		java.text.ParsePosition position = new java.text.ParsePosition(0);
		String value = s.trim();
		Date date = sdf.parse(value, position);
		// The ParsePosition check makes trailing text fail, which SimpleDateFormat.parse(String)
		// would silently ignore.
		if (date == null || position.getIndex() != value.length()) {
			throw new ParseException("Unparseable date: \"" + s + "\" (format " + format + ")",
					position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
		}
		return date;
	}

	/**
	 * Returns the string's bytes in the named character set, or null for null.
	 *
	 * @throws java.nio.charset.UnsupportedCharsetException
	 *             if the character set is not known
	 */
	public static byte[] getBytes(String s, String charsetName) {
		// The character set name must not be null.
		return s == null ? null : s.getBytes(java.nio.charset.Charset.forName(charsetName));
	}

	/**
	 * Stores the properties into bytes, in the properties file format.
	 */
	public static byte[] toBytes(Properties properties) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		properties.store(out, null);
		return out.toByteArray();
	}

	/**
	 * Loads properties from bytes written by {@link #toBytes(Properties)}.
	 */
	public static Properties toProperties(byte[] data) throws IOException {
		Properties properties = new Properties();
		// Reading must use the same ISO 8859-1 based format that Properties.store writes.
		properties.load(new ByteArrayInputStream(data));
		return properties;
	}
}
