/*
 * Provides a Pesit-specific AttributeExpression built from a postfix token stack, with validation
 * and evaluation inherited.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.Stack;

public class PesitAttributeExpression extends AttributeExpression
{
	public PesitAttributeExpression(Stack<Token> postfix) throws ExpressionException
	{
		super(postfix);
	}
}
