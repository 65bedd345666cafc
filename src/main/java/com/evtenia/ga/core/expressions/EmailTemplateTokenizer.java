/*
 * Builds email-template expressions. createExpressionToken wraps the raw text in an
 * EmailTemplateExpressionToken, and getExpression tokenizes the text with the inherited tokenize,
 * converts the infix tokens to postfix and wraps the stack in an EmailTemplateExpression.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeExpression;
import com.evtenia.commons.expressions.AttributeTokenizer;
import com.evtenia.ga.core.expressions.tokens.EmailTemplateExpressionToken;

public class EmailTemplateTokenizer extends AttributeTokenizer
{
	public Token createExpressionToken(String expression)
	{
		return new EmailTemplateExpressionToken(expression);
	}
	
	@SuppressWarnings("unchecked")
	public EmailTemplateExpression getExpression(String expression)
	{
		return new EmailTemplateExpression(AttributeExpression.toPostfixExpression(tokenize(expression)));
	}
}
