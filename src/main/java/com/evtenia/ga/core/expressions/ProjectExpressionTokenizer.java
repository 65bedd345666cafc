package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.ExpressionTokenizer;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.ga.core.expressions.tokens.ProjectBracketToken;
import com.evtenia.ga.core.expressions.tokens.ProjectFunctionToken;
import com.evtenia.ga.core.expressions.tokens.ProjectVariableToken;

/**
 * Tokenizer for project expressions: variables are project variables and functions come from the
 * project function factory.
 */
public class ProjectExpressionTokenizer extends ExpressionTokenizer
{
	/**
	 * These overrides make the inherited tokenizer produce project tokens, so variables resolve
	 * against the project.
	 */
	public Token createVariableToken(String s)
	{
		return new ProjectVariableToken(s);
	}

	public Token createFunctionToken(String s)
	{
		return new ProjectFunctionToken(s);
	}

	/**
	 * Brackets such as row[3] index lists, arrays and maps.
	 */
	public Token createBracketToken(String s)
	{
		return new ProjectBracketToken(s);
	}

	public FunctionFactory getFunctionFactory()
	{
		// Only names registered in the shared factory are recognized as functions.
		return ProjectFunctionFactory.getInstance();
	}
}
