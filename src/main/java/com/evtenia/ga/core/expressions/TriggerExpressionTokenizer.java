/*
 * Plugs trigger-specific token classes into the shared ExpressionTokenizer, so variables, brackets
 * and function calls become TriggerVariableToken, TriggerBracketToken and TriggerFunctionToken
 * objects, and it supplies TriggerFunctionFactory as the source of callable functions.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.ExpressionTokenizer;
import com.evtenia.commons.expressions.FunctionFactory;
import com.evtenia.ga.core.expressions.tokens.TriggerBracketToken;
import com.evtenia.ga.core.expressions.tokens.TriggerFunctionToken;
import com.evtenia.ga.core.expressions.tokens.TriggerVariableToken;

public class TriggerExpressionTokenizer extends ExpressionTokenizer {

	public Token createVariableToken(String token) {
		return new TriggerVariableToken(token);
	}

	public Token createBracketToken(String token) {
		return new TriggerBracketToken(token);
	}

	@Override
	public FunctionFactory getFunctionFactory() {
		// Returns the shared singleton, so the first call here also builds the function table.
		return TriggerFunctionFactory.getInstance();
	}

	@Override
	public Token createFunctionToken(String s) {
		return new TriggerFunctionToken(s);
	}
}
