/*
 * Tokenizer for antivirus attribute text: the exemption flag given at construction is copied into
 * every expression token, and getExpression puts the token array into postfix order before
 * wrapping it as an AntivirusAttributeExpression.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.AttributeTokenizer;
import com.evtenia.ga.core.expressions.tokens.AntivirusExpressionToken;

public class AntivirusAttributeTokenizer extends AttributeTokenizer
{
	private boolean isExemption = false;
	
	public AntivirusAttributeTokenizer(boolean isExemption)
	{
		this.isExemption = isExemption;
	}

	public Token createExpressionToken(String path)
	{
		return new AntivirusExpressionToken(path, isExemption);
	}

	public AntivirusAttributeExpression getExpression(String exp)
	{
		Token[] tokens = tokenize(exp);
		return new AntivirusAttributeExpression(AntivirusAttributeExpression.toPostfixExpression(tokens));	
	}
}
