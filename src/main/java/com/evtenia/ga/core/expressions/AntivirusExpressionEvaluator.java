/*
 * Parses, validates and evaluates one attribute string against an AntivirusVariableContainer,
 * returning "" for a null result and rethrowing ExpressionException as a RuntimeException with the
 * same message and cause.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expressions.ExpressionException;

public class AntivirusExpressionEvaluator 
{
	public static String evaluate(String attr, AntivirusVariableContainer ac, boolean isExemption)
	{
		try
		{
			AntivirusAttributeTokenizer t = new AntivirusAttributeTokenizer(isExemption);
			AntivirusAttributeExpression expr = t.getExpression(attr);
			expr.validate();
			Object result = expr.evaluateObject(ac);
			if (result == null)
				return "";
			return result.toString();
		} catch (ExpressionException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
