package com.evtenia.commons.expressions;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import com.evtenia.commons.expression.tokens.FunctionToken;
import com.evtenia.commons.expression.tokens.Token;

/**
 * An expression in postfix order, which can be checked and evaluated against a target object.
 */
public class Expression {

	private final Token[] postfix;

	public Expression(Token[] postfix) {
		this.postfix = postfix;
	}

	/**
	 * Turns tokens in infix order into postfix order, by operator precedence and parentheses. A
	 * function call becomes its {@link FunctionToken.Start} token, its parameters and the
	 * function token.
	 *
	 * @throws ExpressionException
	 *             if the parentheses do not match or a comma is out of place
	 */
	public static Token[] toPostfixExpression(Token[] infix) {
		List<Token> output = new ArrayList<Token>(infix.length + 4);
		Stack<Token> operators = new Stack<Token>();
		for (int i = 0; i < infix.length; i++) {
			Token token = infix[i];
			if (token instanceof FunctionToken) {
				operators.push(token);
				if (i + 1 >= infix.length || !(infix[i + 1] instanceof SymbolToken) || !((SymbolToken) infix[i + 1]).is('(')) {
					throw new ExpressionException("The function " + token.getValue() + " is not followed by '('");
				}
				output.add(new FunctionToken.Start());
			} else if (token instanceof OperatorToken) {
				OperatorToken operator = (OperatorToken) token;
				while (!operators.isEmpty() && operators.peek() instanceof OperatorToken && !operator.isUnary()
						&& ((OperatorToken) operators.peek()).getPrecedence() >= operator.getPrecedence()) {
					output.add(operators.pop());
				}
				operators.push(operator);
			} else if (token instanceof SymbolToken) {
				SymbolToken symbol = (SymbolToken) token;
				if (symbol.is('(')) {
					operators.push(symbol);
				} else if (symbol.is(',')) {
					popToParenthesis(operators, output);
					if (operators.size() < 2 || !(operators.get(operators.size() - 2) instanceof FunctionToken)) {
						throw new ExpressionException("A comma is outside of a function call");
					}
				} else {
					popToParenthesis(operators, output);
					operators.pop();
					if (!operators.isEmpty() && operators.peek() instanceof FunctionToken) {
						output.add(operators.pop());
					}
				}
			} else {
				output.add(token);
			}
		}
		while (!operators.isEmpty()) {
			Token token = operators.pop();
			if (token instanceof SymbolToken || token instanceof FunctionToken) {
				throw new ExpressionException("Unbalanced parentheses in expression");
			}
			output.add(token);
		}
		return output.toArray(new Token[output.size()]);
	}

	private static void popToParenthesis(Stack<Token> operators, List<Token> output) {
		while (true) {
			if (operators.isEmpty()) {
				throw new ExpressionException("Unbalanced parentheses in expression");
			}
			Token top = operators.peek();
			if (top instanceof SymbolToken && ((SymbolToken) top).is('(')) {
				return;
			}
			output.add(operators.pop());
		}
	}

	/**
	 * Checks that the expression is complete and its function calls fit the functions.
	 *
	 * @throws ExpressionException
	 *             if it is not
	 */
	public void validate() {
		Stack<Token> stack = new Stack<Token>();
		for (Token token : postfix) {
			token.compile(stack);
		}
		if (stack.size() != 1) {
			throw new ExpressionException(stack.isEmpty() ? "The expression is empty" : "The expression is not complete");
		}
	}

	/**
	 * Evaluates a condition, reading its variables from the target.
	 *
	 * @throws ExpressionException
	 *             if the result is not a boolean
	 */
	public boolean evaluate(Object target) {
		return OperatorToken.toBoolean(evaluateObject(target));
	}

	/**
	 * Evaluates the expression, reading its variables from the target.
	 */
	public Object evaluateObject(Object target) {
		Stack<Object> stack = new Stack<Object>();
		for (Token token : postfix) {
			token.evaluate(stack, target);
		}
		if (stack.size() != 1) {
			throw new ExpressionException("The expression did not give one value");
		}
		return stack.pop();
	}
}
