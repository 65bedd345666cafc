/*
 * Function token for triggers. It resolves its name through the shared trigger function factory on
 * each compile and evaluate call and checks parameters at compile time.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.FunctionToken;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.ga.core.expressions.TriggerFunctionFactory;

import java.util.ArrayList;

public class TriggerFunctionToken extends FunctionToken
{
	/**
	 * Only the name is stored here; no lookup happens until compile.
	 */
	public TriggerFunctionToken(String value) throws ExpressionException
	{
		super(value);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#compileFunction(java.util.ArrayList)
	 */
	public void compileFunction(ArrayList<Object> parameters)
	{
		ExpressionUtilities.validateFunction(TriggerFunctionFactory.getInstance().getFunction(getValue()).getDefinition(), parameters);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#evaluateFunction(java.util.ArrayList, java.lang.Object)
	 */
	public Object evaluateFunction(ArrayList<Object> parameters,Object target)
	{
		// The target is not passed on, so trigger functions receive only their parsed parameters.
		return TriggerFunctionFactory.getInstance().getFunction(getValue()).evaluate(parameters);
	}
}
