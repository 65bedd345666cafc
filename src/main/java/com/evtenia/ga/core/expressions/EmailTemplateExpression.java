/*
 * Expression type for email templates; it adds nothing to AttributeExpression beyond passing the
 * token stack to it.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.Stack;

public class EmailTemplateExpression extends AttributeExpression
{
	public EmailTemplateExpression(Stack<Token> stack) throws ExpressionException
	{
		super(stack);
	}
}
