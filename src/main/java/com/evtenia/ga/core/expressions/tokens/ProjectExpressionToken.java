package com.evtenia.ga.core.expressions.tokens;

import com.evtenia.commons.expression.tokens.ExpressionToken;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.ga.core.expressions.ProjectExpressionTokenizer;

import java.text.MessageFormat;
import java.util.Stack;

/**
 * Token whose value is an expression embedded in a project attribute, parsed with the project
 * tokenizer. Text before it in the attribute is joined with its result.
 */
public class ProjectExpressionToken extends ExpressionToken
{
	public ProjectExpressionToken(String value)
	{
		super(value);
	}

	public void evaluate(Stack<Object> stack, Object target)
	{
		StringBuilder sb = new StringBuilder();
		boolean containsText = false;
		while (!stack.isEmpty())
		{
			// Inserting at 0 reverses the pop order, so text comes out in push order: a stack
			// holding "a" then "b" gives "ab".
			sb.insert(0, stack.pop());
			containsText = true;
		}
		try
		{
			Expression e = new Expression(Expression.toPostfixExpression(new ProjectExpressionTokenizer().tokenize(getValue())));
			e.validate();
			Object result = e.evaluateObject(target);
			// With no text before it, the result keeps its type, so a number stays a number.
			// Otherwise it is joined as text.
			if (containsText)
				stack.push(sb.append(result).toString());
			else
				stack.push(result);
		}
		catch (ExpressionException ex)
		{
			String errMessage = MessageFormat.format(ExpressionUtilities.getBundleString("error.expressionException"), ex.getMessage(), getValue());
			throw new ExpressionException(errMessage, ex);
		}
	}

	/**
	 * Compiling checks that the embedded expression is valid; the token itself stands unchanged.
	 */
	public void compile(Stack<Token> stack)
	{
		// The token itself is pushed, not the parsed expression, so evaluate parses the text again
		// each time.
		Expression e = new Expression(Expression.toPostfixExpression(new ProjectExpressionTokenizer().tokenize(getValue())));
		e.validate();
		stack.push(this);
	}
}
