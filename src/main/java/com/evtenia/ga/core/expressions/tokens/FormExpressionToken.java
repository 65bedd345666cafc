/*
 * Evaluates a nested form expression stored as this token's text and joins its result to text
 * already on the evaluation stack. compile checks the nested text by tokenizing and validating it,
 * then pushes this token whole; evaluate repeats the tokenizing on each call.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.ExpressionToken;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.ga.core.expressions.FormExpressionTokenizer;

import java.text.MessageFormat;
import java.util.Stack;

public class FormExpressionToken extends ExpressionToken
{
	public FormExpressionToken(String value)
	{
		super(value);
	}
	
	/**
	 * @see com.evtenia.commons.expression.tokens.Token#evaluate(java.util.Stack, java.lang.Object)
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		StringBuilder sb = new StringBuilder();
		boolean containsText = false;
		
		// Pops every value and inserts each at the front, so the joined text keeps the stack's
		// bottom-to-top order.
		while(!stack.isEmpty())
		{
			Object element = stack.pop();
			sb.insert(0, element.toString());
			containsText = true;
		}
		
		try
		{
			FormExpressionTokenizer exp = new FormExpressionTokenizer();
			Token[] tokens = exp.tokenize(getValue());
			Expression e = new Expression(Expression.toPostfixExpression(tokens));
			e.validate();
			
			// The result is turned into a string only when text was drained; on its own it is
			// pushed with its own type.
			if (containsText)
			{
				sb.append(e.evaluateObject(target));
				stack.push(sb.toString());
			}
			else
				stack.push(e.evaluateObject(target));
		}
		catch(ExpressionException ex)
		{
			String errMessage = MessageFormat.format(ExpressionUtilities.getBundleString("error.expressionException"), ex.getMessage(), getValue());
			throw new ExpressionException(errMessage, ex);
		}
	}
	

	/**
	 * @see com.evtenia.commons.expression.tokens.Token#compile(java.util.Stack)
	 */
	public void compile(Stack<Token> stack)
	{
		// An ExpressionException raised here is not rewrapped, unlike in evaluate.
		FormExpressionTokenizer exp = new FormExpressionTokenizer();
		Token[] tokens = exp.tokenize(getValue());
		Expression e1 = new Expression(Expression.toPostfixExpression(tokens));
		e1.validate();
		stack.push(this);
	}
}
