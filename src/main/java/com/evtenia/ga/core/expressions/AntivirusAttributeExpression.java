/*
 * Expression built from the postfix token stack that AntivirusAttributeTokenizer produces;
 * parsing, validation and evaluation all come from AttributeExpression.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.Stack;

public class AntivirusAttributeExpression extends AttributeExpression 
{
	public AntivirusAttributeExpression(Stack<Token> stack) throws ExpressionException 
	{
		super(stack);
	}
}
