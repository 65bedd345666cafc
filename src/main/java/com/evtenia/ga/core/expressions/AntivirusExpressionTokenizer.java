/*
 * Expression tokenizer for antivirus rules: variables become AntivirusVariableToken and functions
 * become AntivirusFunctionToken tagged with the exemption flag. getFunctionFactory builds a fresh
 * AntivirusFunctionFactory on each call, so in exemption mode it offers that factory's reduced
 * function set.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.ExpressionTokenizer;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.ga.core.expressions.tokens.AntivirusFunctionToken;
import com.evtenia.ga.core.expressions.tokens.AntivirusVariableToken;

public class AntivirusExpressionTokenizer extends ExpressionTokenizer
{
	private boolean isExemption = false;
	
	public AntivirusExpressionTokenizer(boolean isExemption)
	{
		this.isExemption = isExemption;
	}
	
	public Token createVariableToken(String path)
	{
		return new AntivirusVariableToken(path);
	}

	public Token createFunctionToken(String path)
	{
		return new AntivirusFunctionToken(path, isExemption);
	}

	public Token createBracketToken(String path)
	{
		return null;
	}

	public FunctionFactory getFunctionFactory()
	{
		return new AntivirusFunctionFactory(isExemption);
	}
}
