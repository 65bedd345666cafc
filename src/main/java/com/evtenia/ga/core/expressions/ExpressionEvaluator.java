package com.evtenia.ga.core.expressions;

import java.util.regex.Pattern;

/**
 * What expressions have in common in attribute values.
 */
public class ExpressionEvaluator
{
	/**
	 * A variable reference or expression in a value: ${ followed by anything up to the first }.
	 */
	public static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{[^}]*\\}");
}
