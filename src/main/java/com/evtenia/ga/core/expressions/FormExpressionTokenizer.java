/*
 * Supplies the form token classes to ExpressionTokenizer: variables, function calls and brackets
 * each become the matching form token. getFunctionFactory returns the FormFunctionFactory
 * singleton, creating and loading it on the first call.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.ExpressionTokenizer;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.ga.core.expressions.tokens.FormBracketToken;
import com.evtenia.ga.core.expressions.tokens.FormFunctionToken;
import com.evtenia.ga.core.expressions.tokens.FormVariableToken;

public class FormExpressionTokenizer extends ExpressionTokenizer
{
	public Token createVariableToken(String s)
	{
		return new FormVariableToken(s);
	}
	
	public Token createFunctionToken(String s)
	{
		return new FormFunctionToken(s);
	}

	public Token createBracketToken(String s)
	{
		return new FormBracketToken(s);
	}
	
	public FunctionFactory getFunctionFactory()
	{
		return FormFunctionFactory.getInstance();
	}
}
