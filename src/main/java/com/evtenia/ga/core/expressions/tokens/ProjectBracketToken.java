package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.BracketToken;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Bracket token of project expressions: value[n] is the nth element (counting from 1) of a list
 * or an array, value[key] the entry of a map.
 */
public class ProjectBracketToken extends BracketToken
{
	public ProjectBracketToken(String value)
	{
		super(value);
	}

	/**
	 * @throws ExpressionException if the value has no elements or no element at that place
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		Object value = stack.pop();
		String key = getValue().trim();
		// Maps are checked before the number parse, so a map key need not be numeric. A missing
		// key pushes null.
		if (value instanceof Map)
		{
			stack.push(((Map<?, ?>) value).get(key));
			return;
		}
		int index;
		try
		{
			index = Integer.parseInt(key);
		}
		catch (NumberFormatException e)
		{
			throw new ExpressionException("The bracket [" + key + "] must hold a number");
		}
		Object element;
		// The index counts from 1: [1] is the first element. [0], an index past the size, and a
		// value that is neither a List nor an Object[] all throw.
		if (value instanceof List && index >= 1 && index <= ((List<?>) value).size())
			element = ((List<?>) value).get(index - 1);
		else if (value instanceof Object[] && index >= 1 && index <= ((Object[]) value).length)
			element = ((Object[]) value)[index - 1];
		else
			throw new ExpressionException("No element [" + key + "] in " + value);
		stack.push(element);
	}
}
