/*
 * Turns form expression text into a FormAttributeExpression, wrapping raw expressions in
 * FormExpressionToken and converting tokenized infix input to postfix order.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.AttributeTokenizer;
import com.evtenia.ga.core.expressions.tokens.FormExpressionToken;

import java.util.Stack;

public class FormAttributeTokenizer extends AttributeTokenizer
{
	public Token createExpressionToken(String expression)
	{
		return new FormExpressionToken(expression);
	}
	
	@SuppressWarnings("unchecked")
	public FormAttributeExpression getExpression(String expression)
	{
		Token infix[] = tokenize(expression);
		// The stack is declared raw, and passing it to the Stack<Token> constructor is the
		// unchecked conversion that the annotation silences.
		Stack postfix = AttributeExpression.toPostfixExpression(infix);
		
		return new FormAttributeExpression(postfix);
	}
}
