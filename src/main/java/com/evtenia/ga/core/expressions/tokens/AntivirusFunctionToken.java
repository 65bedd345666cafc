/*
 * Binds a function token to the function its name resolves to in the exemption-aware factory. The
 * function's parameters are validated at compile time and the function is called at evaluation.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.FunctionToken;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.ga.core.expressions.AntivirusFunctionFactory;

import java.util.ArrayList;

public class AntivirusFunctionToken extends FunctionToken
{
	private FunctionInterface func=null;
	
	public AntivirusFunctionToken(String value,boolean isExemption) throws ExpressionException
	{
		super(value);
		// The function is resolved once, at construction, so compileFunction and evaluateFunction
		// use the same instance.
		func = new AntivirusFunctionFactory(isExemption).getFunction(getValue());
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#compileFunction(java.util.ArrayList)
	 */
	public void compileFunction(ArrayList<Object> parameters)
	{
		ExpressionUtilities.validateFunction(func.getDefinition(), parameters);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#evaluateFunction(java.util.ArrayList, java.lang.Object)
	 */
	public Object evaluateFunction(ArrayList<Object> parameters, Object target)
	{
		// If the definition needs the caller, the target is appended as the last parameter, which
		// changes the list passed in.
		if (func.getDefinition().isCallerNeeded())
			parameters.add(target);
		return func.evaluate(parameters);
	}
}
