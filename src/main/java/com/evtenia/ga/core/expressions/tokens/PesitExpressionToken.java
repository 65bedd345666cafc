/*
 * Evaluates a nested expression kept as this token's text with the Pesit tokenizer and joins the
 * result to text already on the evaluation stack. compile only tokenizes and validates that text,
 * then pushes this token whole, so evaluate parses the text again on each call.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.ExpressionToken;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.ga.core.expressions.PesitExpressionTokenizer;

import java.text.MessageFormat;
import java.util.Stack;

public class PesitExpressionToken extends ExpressionToken
{
	public PesitExpressionToken(String value)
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
		
		// Drains the whole stack, not just the top: values "x" then "y" from bottom to top become
		// "xy", and the nested result is appended after them.
		while(!stack.isEmpty())
		{
			Object element = stack.pop();
			sb.insert(0, element.toString());
			containsText = true;
		}

		try
		{
			PesitExpressionTokenizer exp = new PesitExpressionTokenizer();
			Token[] tokens = exp.tokenize(getValue());
			Expression e1 = new Expression(Expression.toPostfixExpression(tokens));
			e1.validate();
			
			if (containsText)
			{
				sb.append(e1.evaluateObject(target));
				stack.push(sb.toString());
			}
			else
				stack.push(e1.evaluateObject(target));
		}
		catch(ExpressionException ex)
		{
			// Failures from any of the steps are rewrapped with the cause's message and this
			// token's text as the two format arguments.
			String errMessage = MessageFormat.format(ExpressionUtilities.getBundleString("error.expressionException"), ex.getMessage(), getValue());
			throw new ExpressionException(errMessage, ex);
		}
	}

	
	/**
	 * @see com.evtenia.commons.expression.tokens.Token#compile(java.util.Stack)
	 */
	public void compile(Stack<Token> stack)
	{
		PesitExpressionTokenizer exp = new PesitExpressionTokenizer();
		Token[] tokens = exp.tokenize(getValue());
		Expression e1 = new Expression(Expression.toPostfixExpression(tokens));
		e1.validate();
		stack.push(this);
	}
}
