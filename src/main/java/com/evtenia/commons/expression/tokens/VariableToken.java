package com.evtenia.commons.expression.tokens;

/**
 * A variable of an expression, which subclasses read from the evaluation target.
 */
public abstract class VariableToken extends Token {

	public VariableToken(String name) {
		super(name);
	}
}
