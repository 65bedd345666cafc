package com.evtenia.commons.expression.tokens;

import java.util.Stack;

/**
 * A constant: a text, number or boolean in an expression, or plain text around the expressions
 * of an attribute.
 */
public class ConstantToken extends Token {

	private final Object constant;

	/**
	 * A text constant.
	 */
	public ConstantToken(String value) {
		this(value, value);
	}

	/**
	 * A constant written as the given text, with the given value (such as a number).
	 */
	public ConstantToken(String text, Object constant) {
		super(text);
		this.constant = constant;
	}

	@Override
	public void evaluate(Stack<Object> stack, Object target) {
		stack.push(constant);
	}
}
