package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.VariableToken;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.projects.Project;

import java.util.Stack;

/**
 * Variable token of project expressions: the value of the project variable of that name.
 */
public class ProjectVariableToken extends VariableToken
{
	public ProjectVariableToken(String value)
	{
		super(value);
	}

	/**
	 * @throws VariableNotFoundException if the target is not a project
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		if (!(target instanceof Project))
			throw new VariableNotFoundException("Variable '" + getValue() + "' not found");
		Object result = ((Project) target).getVariableValue(getValue());
		// A null value is pushed as empty text, so joins and comparisons get "" instead of null.
		stack.push(result == null ? "" : result);
	}
}
