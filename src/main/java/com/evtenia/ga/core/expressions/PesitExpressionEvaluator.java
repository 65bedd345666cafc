/*
 * Parses, validates and evaluates Pesit text in one call and returns the result as a string.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expressions.ExpressionException;

public class PesitExpressionEvaluator
{
	public static String evaluate(String text, PesitVariableContainer variables)
	{
		try
		{
			PesitAttributeExpression expression = new PesitAttributeTokenizer().getExpression(text);
			expression.validate();
			
			Object obj = expression.evaluateObject(variables);
			
			// A null result becomes the empty string, so callers always get a non-null String.
			if(obj == null)
				return "";
			
			return obj.toString();
		}
		catch (ExpressionException ex)
		{
			// The failure is rethrown unchecked with the same message, and the original exception
			// is kept as the cause.
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
}
