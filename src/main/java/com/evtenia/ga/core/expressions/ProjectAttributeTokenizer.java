package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeTokenizer;
import com.evtenia.ga.core.expressions.tokens.ProjectExpressionToken;

/**
 * Splits a project attribute value into literal text and ${...} project expressions.
 */
public class ProjectAttributeTokenizer extends AttributeTokenizer
{
	public Token createExpressionToken(String expression)
	{
		// Each embedded expression is evaluated with project variables and functions.
		return new ProjectExpressionToken(expression);
	}
}
