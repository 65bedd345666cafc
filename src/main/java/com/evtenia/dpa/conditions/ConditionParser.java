package com.evtenia.dpa.conditions;

import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.ga.core.expressions.ExpressionConverter;
import com.evtenia.ga.core.expressions.ProjectExpression;
import com.evtenia.ga.core.expressions.ProjectExpressionTokenizer;

/**
 * Parses a condition of a version 1 project, e.g. <code>${count} gt 5 and ${status} = 'done'</code>
 * (variables written ${name}, comparisons also as the words eq, ne, lt, le, gt, ge), or one that
 * is already a single ${...} expression. The condition is turned into the expression form of
 * version 2 projects and parsed as such.
 */
public class ConditionParser
{
	private final String text;

	public ConditionParser(String text)
	{
		this.text = text;
	}

	/**
	 * @return the parsed condition
	 * @throws InvalidConditionSyntaxException when the text is not a valid condition
	 */
	public Condition parse() throws InvalidConditionSyntaxException
	{
		try
		{
			// Version 1 text and text that is already a single ${...} expression both come out of
			// the converter as ${...}.
			String expression = new ExpressionConverter().convertExp1ToExp2(text);
			// Drops the leading "${" and the trailing "}". A result shorter than three characters
			// makes substring throw StringIndexOutOfBoundsException, which is not caught here.
			String body = expression.substring(2, expression.length() - 1);
			return new ProjectExpression(Expression.toPostfixExpression(new ProjectExpressionTokenizer().tokenize(body)));
		}
		catch (ExpressionException e)
		{
			// Keeps the parser's message and cause while giving callers this checked type.
			throw new InvalidConditionSyntaxException(e.getMessage(), e);
		}
	}
}
