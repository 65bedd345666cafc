/*
 * Only variables get a Pesit-specific token. The function factory, function tokens and bracket
 * tokens all come back as null.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.ExpressionTokenizer;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.ga.core.expressions.tokens.PesitVariableToken;

public class PesitExpressionTokenizer extends ExpressionTokenizer
{
	public Token createVariableToken(String s)
	{
		return new PesitVariableToken(s);
	}
	
	public FunctionFactory getFunctionFactory()
	{
		return null;
	}
	
	public Token createFunctionToken(String s)
	{
		return null;
	}

	public Token createBracketToken(String s)
	{
		return null;
	}

}
