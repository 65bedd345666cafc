package com.evtenia.commons.expression.tokens;

import java.util.Stack;

/**
 * A part of an expression: a constant, a variable, a function call, an operator or a nested
 * expression. Expressions are evaluated in postfix order: each token takes its operands from
 * the value stack and pushes its result.
 */
public abstract class Token {

	private final String value;

	protected Token(String value) {
		this.value = value;
	}

	/**
	 * Returns the token's text: the constant, variable or function name, or nested expression.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Takes the token's operands from the stack and pushes its result.
	 *
	 * @param target
	 *            the object that variables are read from
	 */
	public abstract void evaluate(Stack<Object> stack, Object target);

	/**
	 * Checks the token without evaluating it: takes its operand tokens from the stack and pushes
	 * itself as their result. A token without operands just pushes itself.
	 */
	public void compile(Stack<Token> stack) {
		stack.push(this);
	}

	@Override
	public String toString() {
		return value;
	}
}
