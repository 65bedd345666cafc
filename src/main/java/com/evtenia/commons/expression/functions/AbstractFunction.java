package com.evtenia.commons.expression.functions;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionDefinition;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.FunctionParameter;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * The shared part of the built-in expression functions: the definition, the check of the
 * parameter count, and the conversion of parameter values.
 */
abstract class AbstractFunction implements FunctionInterface {

	/** Formats that text is tried in when a date is expected. */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "HH:mm:ss" };

	private final FunctionDefinition definition;

	AbstractFunction(String name, FunctionParameterType returnType, FunctionParameter... parameters) {
		// Copied into a new list, so the definition does not share the varargs array.
		this.definition = new FunctionDefinition(name, returnType, new ArrayList<FunctionParameter>(Arrays.asList(parameters)));
	}

	static FunctionParameter required(String name, FunctionParameterType type) {
		return new FunctionParameter(name, type, true);
	}

	static FunctionParameter optional(String name, FunctionParameterType type) {
		return new FunctionParameter(name, type, false);
	}

	@Override
	public FunctionDefinition getDefinition() {
		return definition;
	}

	@Override
	public Object evaluate(ArrayList<Object> parameters) {
		// The parameters are checked against the definition before call, so call may take the
		// count as valid.
		ExpressionUtilities.validateFunction(definition, parameters);
		return call(parameters);
	}

	/**
	 * Evaluates the function; the parameter count is already checked.
	 */
	abstract Object call(List<Object> parameters);

	static boolean has(List<Object> parameters, int index) {
		// Optional parameters may be left off, so a short list means missing, not an error.
		return index < parameters.size();
	}

	/**
	 * Returns a parameter as text; a missing one or null gives null.
	 */
	String text(List<Object> parameters, int index) {
		if (!has(parameters, index)) {
			return null;
		}
		// index + 1 because messages number the parameters from 1.
		return ExpressionUtilities.internalValidateString(definition, index + 1, parameters.get(index));
	}

	/**
	 * Returns a parameter as text, with null as empty text.
	 */
	String textOrEmpty(List<Object> parameters, int index) {
		String text = text(parameters, index);
		return text == null ? "" : text;
	}

	BigDecimal number(List<Object> parameters, int index) {
		// A missing parameter is treated as null, so it fails like a non-number.
		Object value = has(parameters, index) ? parameters.get(index) : null;
		BigDecimal number = toNumber(value);
		if (number == null) {
			throw new ExpressionException("Parameter " + (index + 1) + " of " + definition.getName() + " must be a number, not '"
					+ value + "'");
		}
		return number;
	}

	static BigDecimal toNumber(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			// Other Number types go through their text, so 0.1d gives 0.1 rather than the binary
			// expansion that new BigDecimal(double) would give.
			return new BigDecimal(value.toString());
		}
		if (value != null) {
			try {
				// Text is trimmed, so " 12.5 " gives 12.5. Unparsable text gives null, which the
				// caller reports.
				return new BigDecimal(value.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	int integer(List<Object> parameters, int index) {
		try {
			// Fractions and values outside int range are rejected, for example 2.5 or 3000000000;
			// 2.0 passes as 2.
			return number(parameters, index).intValueExact();
		} catch (ArithmeticException e) {
			throw new ExpressionException("Parameter " + (index + 1) + " of " + definition.getName() + " must be a whole number", e);
		}
	}

	/**
	 * Returns a boolean parameter, or the default if it is missing.
	 */
	boolean bool(List<Object> parameters, int index, boolean defaultValue) {
		// A missing or null parameter gives the default.
		if (!has(parameters, index) || parameters.get(index) == null) {
			return defaultValue;
		}
		Object value = parameters.get(index);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		String text = value.toString().trim();
		// Only true or false, in any case, is accepted. Other text such as "yes" or "1" is an
		// error, where Boolean.parseBoolean alone would give false.
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
			return Boolean.parseBoolean(text);
		}
		throw new ExpressionException("Parameter " + (index + 1) + " of " + definition.getName() + " must be true or false");
	}

	/**
	 * Returns a date parameter: a date, milliseconds, or text in ISO form (yyyy-MM-dd with an
	 * optional time).
	 */
	Date date(List<Object> parameters, int index) {
		Object value = has(parameters, index) ? parameters.get(index) : null;
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			// A number is read as milliseconds since 1970-01-01 UTC.
			return new Date(((Number) value).longValue());
		}
		if (value != null) {
			String text = value.toString().trim();
			for (String format : DATE_FORMATS) {
				// A new formatter each time, since SimpleDateFormat is not thread-safe and this
				// instance is shared.
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				// Strict parsing, so month 13 or day 32 fails rather than rolling over.
				sdf.setLenient(false);
				try {
					java.text.ParsePosition position = new java.text.ParsePosition(0);
					Date date = sdf.parse(text, position);
					// The whole text must be used, so "2024-01-31x" fails every format. A time
					// alone gives that time on 1970-01-01 in the default time zone.
					if (date != null && position.getIndex() == text.length()) {
						return date;
					}
				} catch (RuntimeException e) {
					// try the next format
				}
			}
		}
		// Missing, null and unmatched values all end here.
		throw new ExpressionException("Parameter " + (index + 1) + " of " + definition.getName() + " must be a date, not '"
				+ value + "'");
	}

	/**
	 * Returns a date parsed with the given pattern.
	 */
	Date parseDate(String text, String pattern) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setLenient(false);
			// Unlike date, this accepts text that goes on after the match.
			return sdf.parse(text);
		} catch (ParseException | IllegalArgumentException e) {
			throw new ExpressionException(definition.getName() + ": '" + text + "' does not match the format '" + pattern + "'", e);
		}
	}

	/**
	 * Returns a character set parameter, or UTF-8 if it is missing.
	 */
	Charset charset(List<Object> parameters, int index) {
		String name = text(parameters, index);
		// A blank name counts as missing.
		if (name == null || name.trim().length() == 0) {
			return StandardCharsets.UTF_8;
		}
		try {
			return Charset.forName(name.trim());
		} catch (RuntimeException e) {
			// Illegal and unsupported names are reported alike.
			throw new ExpressionException(definition.getName() + ": unknown character set '" + name + "'", e);
		}
	}

	/**
	 * Returns the padding repeated, and cut, to the given length.
	 */
	static String repeat(String pad, int length) {
		// For example, repeat("ab", 5) gives "ababa".
		StringBuilder sb = new StringBuilder(length);
		while (sb.length() < length) {
			sb.append(pad);
		}
		sb.setLength(length);
		return sb.toString();
	}
}
