package com.evtenia.commons.expressions;

import java.math.BigDecimal;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Checks of function calls and parameters, the form of numeric results, and the messages of
 * the expression classes.
 */
public final class ExpressionUtilities {

	private static final String BUNDLE = "com.evtenia.commons.expressions.ExpressionMessages";

	private ExpressionUtilities() {
	}

	/**
	 * Returns a message of the expression classes' bundle.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle(BUNDLE, ExpressionConfig.getInstance().getLocale()).getString(key);
	}

	/**
	 * Checks that a call gives at least the function's required parameters and no more than all
	 * of them.
	 *
	 * @throws ExpressionException
	 *             if the count does not fit
	 */
	public static void validateFunction(FunctionDefinition definition, List<?> parameters) {
		int required = 0;
		for (FunctionParameter parameter : definition.getParameters()) {
			if (parameter.isRequired()) {
				required++;
			}
		}
		int given = parameters == null ? 0 : parameters.size();
		int max = definition.getParameters().size();
		if (given < required || given > max) {
			String count = required == max ? String.valueOf(max) : required + " to " + max;
			throw new ExpressionException("The function " + definition + " takes " + count + " parameter(s), but "
					+ given + " were given");
		}
	}

	/**
	 * Returns a whole result as a Long, any other as a BigDecimal.
	 */
	public static Object normalize(BigDecimal value) {
		BigDecimal stripped = value.stripTrailingZeros();
		if (stripped.scale() <= 0 && stripped.toBigInteger().bitLength() < 63) {
			return Long.valueOf(stripped.longValueExact());
		}
		return stripped;
	}

	/**
	 * Returns a parameter value as text; null stays null.
	 *
	 * @param position
	 *            the parameter's position, from 1, for the message
	 * @throws ExpressionException
	 *             if the value is a collection or array, which has no single text form
	 */
	public static String internalValidateString(FunctionDefinition definition, int position, Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof java.util.Collection || value.getClass().isArray()) {
			throw new ExpressionException("Parameter " + position + " of " + definition.getName()
					+ " must be a text value");
		}
		return value.toString();
	}
}
