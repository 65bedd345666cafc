package com.evtenia.commons.expression.tokens;

import java.util.Stack;

/**
 * A bracket suffix of a value, written [...], which subclasses apply to the value before it.
 */
public abstract class BracketToken extends Token {

	public BracketToken(String value) {
		super(value);
	}

	/**
	 * Takes the value that the bracket applies to and stands for the result.
	 */
	@Override
	public void compile(Stack<Token> stack) {
		if (stack.isEmpty()) {
			throw new com.evtenia.commons.expressions.ExpressionException("The bracket [" + getValue() + "] follows no value");
		}
		stack.pop();
		stack.push(this);
	}
}
