package com.evtenia.commons.expressions;

import java.util.Stack;

import com.evtenia.commons.expression.tokens.ConstantToken;
import com.evtenia.commons.expression.tokens.Token;

/**
 * An attribute value made of plain text and embedded expressions. Evaluating it joins the text
 * and the expressions' values; a value that is a single expression keeps the expression's type.
 */
public class AttributeExpression {

	private final Stack<Token> tokens;

	public AttributeExpression(Stack<Token> tokens) throws ExpressionException {
		this.tokens = tokens;
	}

	/**
	 * Returns the tokens in the order they are evaluated, which for attribute values is their
	 * order in the text.
	 */
	public static Stack<Token> toPostfixExpression(Token[] infix) {
		Stack<Token> stack = new Stack<Token>();
		for (Token token : infix) {
			stack.push(token);
		}
		return stack;
	}

	/**
	 * Checks the embedded expressions.
	 *
	 * @throws ExpressionException
	 *             if one is not valid
	 */
	public void validate() {
		Stack<Token> stack = new Stack<Token>();
		for (Token token : tokens) {
			token.compile(stack);
		}
	}

	/**
	 * Evaluates the embedded expressions against the target and joins them with the text.
	 */
	public Object evaluateObject(Object target) {
		Stack<Object> stack = new Stack<Object>();
		for (Token token : tokens) {
			if (token instanceof ConstantToken) {
				Object before = stack.isEmpty() ? null : stack.pop();
				stack.push(before == null ? token.getValue() : before.toString() + token.getValue());
			} else {
				token.evaluate(stack, target);
			}
		}
		return stack.isEmpty() ? "" : stack.pop();
	}
}
