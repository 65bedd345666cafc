package com.evtenia.commons.expressions;

/**
 * The comparison and arithmetic operators of expressions, with their syntax and precedence
 * (higher binds tighter).
 */
public enum OperatorType {

	EQUALS("==", 4), NOT_EQUALS("<>", 4), GREATER_THAN(">", 4), GREATER_THAN_OR_EQUALS(">=", 4), LESS_THAN("<", 4),
	LESS_THAN_OR_EQUALS("<=", 4), PLUS("+", 5), MINUS("-", 5), MULTIPLY("*", 6), DIVIDE("/", 6), MODULUS("%", 6);

	private final String syntax;
	private final int precedence;

	private OperatorType(String syntax, int precedence) {
		this.syntax = syntax;
		this.precedence = precedence;
	}

	public String getSyntax() {
		return syntax;
	}

	int getPrecedence() {
		return precedence;
	}
}
