package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.FunctionToken;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.ga.core.expressions.ProjectFunctionFactory;

import java.util.ArrayList;

/**
 * Function token of project expressions, resolved from the project function factory.
 */
public class ProjectFunctionToken extends FunctionToken
{
	public ProjectFunctionToken(String value) throws ExpressionException
	{
		super(value);
	}

	public void compileFunction(ArrayList<Object> parameters)
	{
		// Checks the parameters against the function's definition. The name must be registered in
		// the factory.
		ExpressionUtilities.validateFunction(ProjectFunctionFactory.getInstance().getFunction(getValue()).getDefinition(), parameters);
	}

	/**
	 * A function that needs its caller gets the target (the project) as its last parameter.
	 */
	public Object evaluateFunction(ArrayList<Object> parameters, Object target)
	{
		FunctionInterface function = ProjectFunctionFactory.getInstance().getFunction(getValue());
		if (function.getDefinition().isCallerNeeded())
			parameters.add(target);
		return function.evaluate(parameters);
	}
}
