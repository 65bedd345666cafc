/*
 * Evaluates a nested email-template expression stored as this token's text and joins its result to
 * any text already on the evaluation stack. compile tokenizes and validates the nested text only
 * to surface errors early, then pushes this token; evaluate tokenizes the text again on each call.
 */
package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.ExpressionToken;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.ga.core.expressions.EmailTemplateExpressionTokenizer;

import java.text.MessageFormat;
import java.util.Stack;

public class EmailTemplateExpressionToken extends ExpressionToken
{
	public EmailTemplateExpressionToken(String value)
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
		
		// Empties the stack into one string in bottom-to-top order, because each popped value is
		// inserted at the front: a stack holding "Dear " then "Ann" yields "Dear Ann".
		while(!stack.isEmpty())
		{
			Object element = stack.pop();
			sb.insert(0, element.toString());
			containsText = true;
		}

		try
		{
			EmailTemplateExpressionTokenizer exp = new EmailTemplateExpressionTokenizer();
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
			// Errors from tokenizing, validating or evaluating are rethrown with the cause's
			// message and this token's text as the two format arguments.
			String errMessage = MessageFormat.format(ExpressionUtilities.getBundleString("error.expressionException"), ex.getMessage(), getValue());
			throw new ExpressionException(errMessage, ex);
		}
	}

	/**
	 * @see com.evtenia.commons.expression.tokens.Token#compile(java.util.Stack)
	 */
	public void compile(Stack<Token> stack)
	{
		EmailTemplateExpressionTokenizer exp = new EmailTemplateExpressionTokenizer();
		Token[] tokens = exp.tokenize(getValue());
		Expression e1 = new Expression(Expression.toPostfixExpression(tokens));
		e1.validate();
		stack.push(this);
	}
}
