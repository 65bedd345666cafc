/*
 * Evaluates a nested expression stored as this token's text, tokenizing it in the same exemption
 * mode, and joins its result to any text already on the evaluation stack. compile only checks that
 * the nested text tokenizes and validates, then pushes the token itself, so evaluate tokenizes it
 * again on each call.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.ExpressionToken;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.ga.core.expressions.AntivirusExpressionTokenizer;

import java.text.MessageFormat;
import java.util.Stack;

public class AntivirusExpressionToken extends ExpressionToken
{
	/**
	 * Passed to each nested tokenizer so inner expressions are read in this token's mode.
	 */
	private boolean isExemption=false;
	
	public AntivirusExpressionToken(String value,boolean isExemption)
	{
		super(value);
		this.isExemption=isExemption;
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.Token#evaluate(java.util.Stack, java.lang.Object)
	 */
	public void evaluate(Stack<Object> stack, Object target)
	{
		StringBuilder sb = new StringBuilder();
		boolean containsText = false;
		
		// Drains the whole stack and prepends each value, so bottom-to-top order is kept: with "a"
		// below "b", "b" is popped first and "a" goes in front of it, giving "ab".
		while (!stack.isEmpty())
		{
			Object element = stack.pop();
			sb.insert(0, element.toString());
			containsText = true;
		}

		try
		{
			AntivirusExpressionTokenizer exp = new AntivirusExpressionTokenizer(isExemption);
			Token[] tokens = exp.tokenize(getValue());
			Expression e1 = new Expression(Expression.toPostfixExpression(tokens));
			e1.validate();
			
			// With an empty stack the result object is pushed as it is and keeps its type;
			// otherwise it is appended as text.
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
			String errMessage = MessageFormat.format(ExpressionUtilities.getBundleString("error.expressionException"), ex.getMessage(), getValue());
			throw new ExpressionException(errMessage, ex);
		}
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.Token#compile(java.util.Stack)
	 */
	public void compile(Stack<Token> stack)
	{
		AntivirusExpressionTokenizer exp = new AntivirusExpressionTokenizer(isExemption);
		Token[] tokens = exp.tokenize(getValue());
		Expression e1 = new Expression(Expression.toPostfixExpression(tokens));
		e1.validate();
		stack.push(this);
	}
}
