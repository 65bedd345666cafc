/*
 * Parses Pesit expression text into a PesitAttributeExpression, wrapping raw expressions in
 * PesitExpressionToken.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeTokenizer;
import com.evtenia.ga.core.expressions.tokens.PesitExpressionToken;

import java.util.Stack;

public class PesitAttributeTokenizer extends AttributeTokenizer
{
	public Token createExpressionToken(String expression)
	{
		return new PesitExpressionToken(expression);
	}
	
	@SuppressWarnings("unchecked")
	public PesitAttributeExpression getExpression(String expression)
	{
		Token infix[] = tokenize(expression);
		// toPostfixExpression is the static method inherited from AttributeExpression, reached
		// here through the subclass name.
		Stack postfix = PesitAttributeExpression.toPostfixExpression(infix);
		
		return new PesitAttributeExpression(postfix);
	}
}
