/*
 * Bracket token for trigger expressions: evaluate always throws ExpressionException, so any
 * trigger expression that evaluates a bracket fails with this fixed message.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.BracketToken;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.Stack;

public class TriggerBracketToken extends BracketToken
{
	public TriggerBracketToken(String v)
	{
		super(v);
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.Token#evaluate(java.util.Stack, java.lang.Object)
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		throw new ExpressionException("The bracket token is not supported in Triggers");
	}
}
