package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.VariableToken;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.services.events.BaseEvent;

import java.util.Stack;

/**
 * Variable token of trigger expressions: a dotted path into the event, such as
 * "event.user.name", resolved through the event's getters. A null value is pushed as an empty
 * string.
 */
public class TriggerVariableToken extends VariableToken
{
	public TriggerVariableToken(String value)
	{
		super(value);
	}

	/**
	 * @throws VariableNotFoundException if the target is not an event or the path names no getter
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		if (!(target instanceof BaseEvent))
			throw new VariableNotFoundException("Variable '" + getValue() + "' not found");
		Object result;
		try
		{
			result = ((BaseEvent) target).getAttributeValue(getValue());
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			throw new VariableNotFoundException("Variable '" + getValue() + "' not found", e);
		}
		stack.push(result == null ? "" : result);
	}
}
