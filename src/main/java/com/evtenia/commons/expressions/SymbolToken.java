package com.evtenia.commons.expressions;

import java.util.Stack;

import com.evtenia.commons.expression.tokens.Token;

/**
 * A parenthesis or comma of an expression in infix order; none is left in postfix order.
 */
final class SymbolToken extends Token {

	SymbolToken(String symbol) {
		super(symbol);
	}

	/**
	 * Looks only at the first character of the text.
	 */
	boolean is(char symbol) {
		return getValue().charAt(0) == symbol;
	}

	@Override
	public void evaluate(Stack<Object> stack, Object target) {
		// Reaching this means a parenthesis or comma was left after conversion to postfix order.
		throw new ExpressionException("Unexpected '" + getValue() + "'");
	}
}
