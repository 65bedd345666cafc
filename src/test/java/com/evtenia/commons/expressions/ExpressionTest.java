package com.evtenia.commons.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.evtenia.commons.expression.functions.ConcatFunction;
import com.evtenia.commons.expression.functions.ContainsFunction;
import com.evtenia.commons.expression.functions.LowerFunction;
import com.evtenia.commons.expression.functions.SubstringFunction;
import com.evtenia.commons.expression.tokens.ExpressionToken;
import com.evtenia.commons.expression.tokens.FunctionToken;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expression.tokens.VariableToken;

class ExpressionTest {

	/** Functions by lower case name. */
	private static final Map<String, FunctionInterface> FUNCTIONS = new TreeMap<String, FunctionInterface>();

	static {
		// Keys are lower case and every lookup lowers the name first, so Lower(...) and lower(...)
		// find the same function.
		FUNCTIONS.put("lower", LowerFunction.getInstance());
		FUNCTIONS.put("contains", ContainsFunction.getInstance());
		FUNCTIONS.put("concat", ConcatFunction.getInstance());
		FUNCTIONS.put("substring", SubstringFunction.getInstance());
	}

	/** Reads variables from a map target. */
	private static final class MapTokenizer extends ExpressionTokenizer {

		/**
		 * A variable is read from the map by its whole dotted name, e.g. "event.userName", not by
		 * walking the dots.
		 */
		@Override
		public Token createVariableToken(String name) {
			return new VariableToken(name) {
				@Override
				public void evaluate(Stack<Object> stack, Object target) {
					stack.push(((Map<?, ?>) target).get(getValue()));
				}
			};
		}

		@Override
		public Token createFunctionToken(String name) {
			return new FunctionToken(name) {
				@Override
				public void compileFunction(ArrayList<Object> parameters) {
					// The argument count is checked while the expression is compiled, so
					// Lower('a', 'b') fails in parse and never reaches evaluation.
					ExpressionUtilities.validateFunction(FUNCTIONS.get(getValue().toLowerCase()).getDefinition(), parameters);
				}

				@Override
				public Object evaluateFunction(ArrayList<Object> parameters, Object target) {
					return FUNCTIONS.get(getValue().toLowerCase()).evaluate(parameters);
				}
			};
		}

		@Override
		public Token createBracketToken(String content) {
			return null;
		}

		@Override
		public FunctionFactory getFunctionFactory() {
			return new FunctionFactory() {
				@Override
				public FunctionInterface getFunction(String name) {
					return FUNCTIONS.get(name.toLowerCase());
				}

				@Override
				public boolean isFunction(String name) {
					return FUNCTIONS.containsKey(name.toLowerCase());
				}

				@Override
				public ArrayList<FunctionInterface> getFunctionList() {
					return new ArrayList<FunctionInterface>(FUNCTIONS.values());
				}
			};
		}
	}

	private static Expression parse(String text) {
		// Tokens are put into postfix order before evaluation; validate checks the expression as a
		// whole, so incomplete input fails here and not when it is evaluated.
		Expression expression = new Expression(Expression.toPostfixExpression(new MapTokenizer().tokenize(text)));
		expression.validate();
		return expression;
	}

	@Test
	void evaluatesOperatorsByPrecedenceWithFunctionCalls() {
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("event.userName", "Admin");
		event.put("event.size", Integer.valueOf(20));
		// 2 * 5 + 1 = 11 and 20 > 11: * binds tighter than +, and comparisons bind tighter than
		// AND.
		assertEquals(Boolean.TRUE, parse("Lower(event.userName) == 'admin' AND event.size > 2 * 5 + 1").evaluateObject(event));
		// NOT (20 >= 20) is false, and Contains is case sensitive by default, so "Admin" does not
		// contain "adm": the result is FALSE.
		assertEquals(Boolean.FALSE, parse("NOT (event.size >= 20) OR Contains(event.userName, 'adm')").evaluateObject(event));
		// A third argument of false makes Contains ignore case.
		assertEquals(Boolean.TRUE, parse("Contains(event.userName, 'ADM', false)").evaluate(event));
		// Substring takes a 1-based start and a length: ("Admin", 2, 3) gives "dmi"; Concat turns
		// the Integer 20 into text.
		assertEquals("dmi-20", parse("Concat(Substring(event.userName, 2, 3), '-', event.size)").evaluateObject(event));
		// Integer literals evaluate to Long: (1 - 3) * 2 = -4L.
		assertEquals(Long.valueOf(-4), parse("(1 - 3) * 2").evaluateObject(event));
	}

	@Test
	void rejectsWrongParameterCountsAndIncompleteExpressions() {
		// A wrong argument count, a dangling operator, an unknown function and an unclosed
		// parenthesis must each fail in parse.
		assertThrows(ExpressionException.class, () -> parse("Lower('a', 'b')"));
		assertThrows(ExpressionException.class, () -> parse("1 =="));
		assertThrows(ExpressionException.class, () -> parse("Unknown(1)"));
		assertThrows(ExpressionException.class, () -> parse("(1 + 2"));
	}

	@Test
	void attributeValuesJoinTextWithEmbeddedExpressions() {
		// Only ${...} is an expression; plain braces stay in the text.
		AttributeTokenizer tokenizer = new AttributeTokenizer() {
			@Override
			public Token createExpressionToken(String expression) {
				return new ExpressionToken(expression) {
					@Override
					public void evaluate(Stack<Object> stack, Object target) {
						// Each expression token adds its value to the text before it on the stack,
						// so literal text and values join in order.
						Object before = stack.isEmpty() ? null : stack.pop();
						Object value = parse(getValue()).evaluateObject(target);
						stack.push(before == null ? value : before.toString() + value);
					}
				};
			}
		};
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("name", "Bob");
		AttributeExpression expression = new AttributeExpression(AttributeExpression.toPostfixExpression(
				tokenizer.tokenize("Hello ${Lower(name)}, {not an expression}!")));
		expression.validate();
		assertEquals("Hello bob, {not an expression}!", expression.evaluateObject(event));
	}
}
