/*
 * Provides a form-specific AttributeExpression built from a postfix token stack; validation and
 * evaluation come from the inherited methods.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.Stack;

public class FormAttributeExpression extends AttributeExpression
{
	public FormAttributeExpression(Stack<Token> postfix) throws ExpressionException
	{
		super(postfix);
	}
}
