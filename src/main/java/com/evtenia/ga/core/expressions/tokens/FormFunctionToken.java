/*
 * Function token for secure forms. It resolves its name through the shared form function factory
 * on each call, validating parameters at compile time and evaluating them at run time.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.FunctionToken;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.ga.core.expressions.FormFunctionFactory;

import java.util.ArrayList;

public class FormFunctionToken extends FunctionToken
{
	/**
	 * Only the name is stored here; the function is looked up later.
	 */
	public FormFunctionToken(String value) throws ExpressionException
	{
		super(value);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#compileFunction(java.util.ArrayList)
	 */
	public void compileFunction(ArrayList<Object> parameters)
	{
		ExpressionUtilities.validateFunction(FormFunctionFactory.getInstance().getFunction(getValue()).getDefinition(), parameters);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.FunctionToken#evaluateFunction(java.util.ArrayList, java.lang.Object)
	 */
	public Object evaluateFunction(ArrayList<Object> parameters,Object target)
	{
		FunctionInterface func=FormFunctionFactory.getInstance().getFunction(getValue());
		// When the definition needs the caller, the target is appended as the last parameter,
		// which changes the list passed in.
		if(func.getDefinition().isCallerNeeded())
			parameters.add(target);
		return func.evaluate(parameters);
	}
}
