package com.evtenia.commons.expressions;

/**
 * The logical operators of expressions, with their precedence (higher binds tighter).
 */
public enum OtherOperatorType {

	/**
	 * OR binds loosest, then AND, then NOT, all below the comparisons (4), so NOT a = b means NOT
	 * (a = b).
	 */
	AND(2), OR(1), NOT(3);

	private final int precedence;

	private OtherOperatorType(int precedence) {
		this.precedence = precedence;
	}

	int getPrecedence() {
		return precedence;
	}
}
