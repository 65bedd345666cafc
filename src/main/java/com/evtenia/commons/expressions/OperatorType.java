package com.evtenia.commons.expressions;

/**
 * The comparison and arithmetic operators of expressions, with their precedence (higher binds
 * tighter).
 */
public enum OperatorType {

	/**
	 * Comparisons (4) bind looser than PLUS and MINUS (5), which bind looser than MULTIPLY, DIVIDE
	 * and MODULUS (6).
	 */
	EQUALS(4), NOT_EQUALS(4), GREATER_THAN(4), GREATER_THAN_OR_EQUALS(4), LESS_THAN(4), LESS_THAN_OR_EQUALS(4), PLUS(5),
	MINUS(5), MULTIPLY(6), DIVIDE(6), MODULUS(6);

	private final int precedence;

	private OperatorType(int precedence) {
		this.precedence = precedence;
	}

	int getPrecedence() {
		return precedence;
	}
}
