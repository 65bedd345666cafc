/*
 * Implements the email-template hooks of ExpressionTokenizer: each create method wraps the given
 * string in the matching email-template token, and getFunctionFactory returns the
 * EmailTemplateFunctionFactory singleton, creating and loading it on the first call.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.ExpressionTokenizer;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.ga.core.expressions.tokens.EmailTemplateBracketToken;
import com.evtenia.ga.core.expressions.tokens.EmailTemplateFunctionToken;
import com.evtenia.ga.core.expressions.tokens.EmailTemplateVariableToken;

public class EmailTemplateExpressionTokenizer extends ExpressionTokenizer
{
	public Token createVariableToken(String s)
	{
		return new EmailTemplateVariableToken(s);
	}
	
	public FunctionFactory getFunctionFactory()
	{
		return EmailTemplateFunctionFactory.getInstance();
	}
	 
	public Token createFunctionToken(String s)
	{
		return new EmailTemplateFunctionToken(s);
	}

	public Token createBracketToken(String s)
	{
		return new EmailTemplateBracketToken(s);
	}

}
