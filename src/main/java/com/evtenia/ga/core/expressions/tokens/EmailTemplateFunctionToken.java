/*
 * Function token for email templates. It looks the function up by name in the shared factory on
 * every call, validating parameters at compile time and evaluating them at run time.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.FunctionToken;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.ga.core.expressions.EmailTemplateFunctionFactory;

import java.util.ArrayList;

public class EmailTemplateFunctionToken extends FunctionToken
{
	/**
	 * Only the name is stored here; it is first resolved when compileFunction or evaluateFunction
	 * runs.
	 */
	public EmailTemplateFunctionToken(String value) throws ExpressionException
	{
		super(value);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#compileFunction(java.util.ArrayList)
	 */
	public void compileFunction(ArrayList<Object> parameters)
	{
		ExpressionUtilities.validateFunction(EmailTemplateFunctionFactory.getInstance().getFunction(getValue()).getDefinition(), parameters);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#evaluateFunction(java.util.ArrayList, java.lang.Object)
	 */
	public Object evaluateFunction(ArrayList<Object> parameters, Object target)
	{
		// The target is never appended, so these functions see only the parsed parameters.
		return EmailTemplateFunctionFactory.getInstance().getFunction(getValue()).evaluate(parameters);
	}
}
