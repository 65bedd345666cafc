package com.evtenia.commons.expressions;

/**
 * The logical operators of expressions, with their syntax and precedence (higher binds tighter).
 */
public enum OtherOperatorType {

	AND("AND", 2), OR("OR", 1), NOT("NOT", 3);

	private final String syntax;
	private final int precedence;

	private OtherOperatorType(String syntax, int precedence) {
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
