package com.evtenia.commons.expression.tokens;

/**
 * An expression embedded in an attribute value (written as ${...}), which subclasses parse and
 * evaluate with their own kind of expression.
 */
public abstract class ExpressionToken extends Token {

	public ExpressionToken(String expression) {
		super(expression);
	}
}
