package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.Stack;

/**
 * A project attribute value (text with embedded expressions), built from tokens in postfix
 * order; it is evaluated against the project.
 */
public class ProjectAttributeExpression extends AttributeExpression
{
	/**
	 * The stack must already hold the tokens in postfix order.
	 */
	public ProjectAttributeExpression(Stack<Token> postfix) throws ExpressionException
	{
		super(postfix);
	}
}
