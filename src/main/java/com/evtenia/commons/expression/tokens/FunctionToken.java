package com.evtenia.commons.expression.tokens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

import com.evtenia.commons.expressions.ExpressionException;

/**
 * A function call. In postfix order the call's {@link Start} token comes before its parameters,
 * so the function takes every value pushed after it. Subclasses find the function by name.
 */
public abstract class FunctionToken extends Token {

	/**
	 * Marks where the parameters of a call begin.
	 */
	public static final class Start extends Token {

		public Start() {
			super("(");
		}

		@Override
		public void evaluate(Stack<Object> stack, Object target) {
			stack.push(this);
		}
	}

	public FunctionToken(String name) throws ExpressionException {
		super(name);
	}

	/**
	 * Checks the call's parameters (their tokens, at compile time) against the function.
	 */
	public abstract void compileFunction(ArrayList<Object> parameters);

	/**
	 * Calls the function with the parameter values.
	 */
	public abstract Object evaluateFunction(ArrayList<Object> parameters, Object target);

	@Override
	public void compile(Stack<Token> stack) {
		compileFunction(popParameters(stack));
		stack.push(this);
	}

	@Override
	public void evaluate(Stack<Object> stack, Object target) {
		stack.push(evaluateFunction(popParameters(stack), target));
	}

	/**
	 * Takes the call's parameters, down to its {@link Start} token, off the stack, in order.
	 */
	private ArrayList<Object> popParameters(Stack<?> stack) {
		ArrayList<Object> parameters = new ArrayList<Object>();
		while (true) {
			if (stack.isEmpty()) {
				throw new ExpressionException("The call of " + getValue() + " is not complete");
			}
			Object value = stack.pop();
			if (value instanceof Start) {
				break;
			}
			parameters.add(value);
		}
		Collections.reverse(parameters);
		return parameters;
	}
}
