package com.evtenia.commons.expressions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.evtenia.commons.expression.tokens.ConstantToken;
import com.evtenia.commons.expression.tokens.Token;

/**
 * Splits an expression into tokens, in infix order. An expression holds text in single or double
 * quotes (a quote is doubled inside), numbers, true, false and null, variables (names such as
 * event.fileName), function calls (Name(parameter, ...)), a bracket suffix ([...]),
 * parentheses, the operators == (or =), &lt;&gt; (or !=), &lt;, &lt;=, &gt;, &gt;=, +, -, *, /
 * and %, and AND (&amp;&amp;), OR (||) and NOT (!). Subclasses make the variable, function and
 * bracket tokens of their kind of expression and name its functions.
 */
public abstract class ExpressionTokenizer {

	public abstract Token createVariableToken(String name);

	public abstract Token createFunctionToken(String name);

	/**
	 * Returns the token of a bracket suffix, or null if this kind of expression has none.
	 */
	public abstract Token createBracketToken(String content);

	public abstract FunctionFactory getFunctionFactory();

	/**
	 * @throws ExpressionException
	 *             if the expression cannot be read
	 */
	public Token[] tokenize(String expression) {
		if (expression == null) {
			throw new ExpressionException("No expression given");
		}
		List<Token> tokens = new ArrayList<Token>();
		int i = 0;
		int n = expression.length();
		while (i < n) {
			char c = expression.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder();
				int j = i + 1;
				while (true) {
					if (j >= n) {
						throw new ExpressionException("Unclosed text in expression: " + expression);
					}
					char d = expression.charAt(j);
					if (d == c) {
						if (j + 1 < n && expression.charAt(j + 1) == c) {
							sb.append(c);
							j += 2;
							continue;
						}
						break;
					}
					sb.append(d);
					j++;
				}
				tokens.add(new ConstantToken(sb.toString()));
				i = j + 1;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(expression.charAt(i + 1)))
					|| (c == '-' && i + 1 < n && Character.isDigit(expression.charAt(i + 1)) && startsOperand(tokens))) {
				int j = i + 1;
				while (j < n && (Character.isDigit(expression.charAt(j)) || expression.charAt(j) == '.')) {
					j++;
				}
				String text = expression.substring(i, j);
				try {
					Object number = text.indexOf('.') >= 0 ? (Object) new BigDecimal(text) : (Object) Long.valueOf(text);
					tokens.add(new ConstantToken(text, number));
				} catch (NumberFormatException e) {
					throw new ExpressionException("Invalid number '" + text + "' in expression: " + expression, e);
				}
				i = j;
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(expression.charAt(j)) || "_.:$".indexOf(expression.charAt(j)) >= 0)) {
					j++;
				}
				String name = expression.substring(i, j);
				int k = j;
				while (k < n && Character.isWhitespace(expression.charAt(k))) {
					k++;
				}
				if (name.equalsIgnoreCase("and")) {
					tokens.add(new OperatorToken(name, OtherOperatorType.AND));
				} else if (name.equalsIgnoreCase("or")) {
					tokens.add(new OperatorToken(name, OtherOperatorType.OR));
				} else if (name.equalsIgnoreCase("not")) {
					tokens.add(new OperatorToken(name, OtherOperatorType.NOT));
				} else if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false")) {
					tokens.add(new ConstantToken(name, Boolean.valueOf(name)));
				} else if (name.equalsIgnoreCase("null")) {
					tokens.add(new ConstantToken(name, null));
				} else if (k < n && expression.charAt(k) == '(') {
					if (!getFunctionFactory().isFunction(name)) {
						throw new ExpressionException("Unknown function '" + name + "' in expression: " + expression);
					}
					tokens.add(createFunctionToken(name));
				} else {
					tokens.add(createVariableToken(name));
				}
				i = j;
			} else if (c == '[') {
				int j = expression.indexOf(']', i + 1);
				if (j < 0) {
					throw new ExpressionException("Unclosed bracket in expression: " + expression);
				}
				Token bracket = createBracketToken(expression.substring(i + 1, j).trim());
				if (bracket == null) {
					throw new ExpressionException("Brackets are not supported in expression: " + expression);
				}
				tokens.add(bracket);
				i = j + 1;
			} else if (c == '(' || c == ')' || c == ',') {
				tokens.add(new SymbolToken(String.valueOf(c)));
				i++;
			} else {
				String two = i + 1 < n ? expression.substring(i, i + 2) : "";
				if (two.equals("==") || two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=")
						|| two.equals("&&") || two.equals("||")) {
					tokens.add(operator(two));
					i += 2;
				} else if ("=<>+-*/%!".indexOf(c) >= 0) {
					tokens.add(operator(String.valueOf(c)));
					i++;
				} else {
					throw new ExpressionException("Unexpected character '" + c + "' in expression: " + expression);
				}
			}
		}
		return tokens.toArray(new Token[tokens.size()]);
	}

	/**
	 * Returns true if the next token starts an operand, so that a minus sign there belongs to a
	 * number.
	 */
	private static boolean startsOperand(List<Token> tokens) {
		if (tokens.isEmpty()) {
			return true;
		}
		Token last = tokens.get(tokens.size() - 1);
		return last instanceof OperatorToken || (last instanceof SymbolToken && !((SymbolToken) last).is(')'));
	}

	private static Token operator(String symbol) {
		switch (symbol) {
		case "=":
		case "==":
			return new OperatorToken(symbol, OperatorType.EQUALS);
		case "<>":
		case "!=":
			return new OperatorToken(symbol, OperatorType.NOT_EQUALS);
		case "<":
			return new OperatorToken(symbol, OperatorType.LESS_THAN);
		case "<=":
			return new OperatorToken(symbol, OperatorType.LESS_THAN_OR_EQUALS);
		case ">":
			return new OperatorToken(symbol, OperatorType.GREATER_THAN);
		case ">=":
			return new OperatorToken(symbol, OperatorType.GREATER_THAN_OR_EQUALS);
		case "+":
			return new OperatorToken(symbol, OperatorType.PLUS);
		case "-":
			return new OperatorToken(symbol, OperatorType.MINUS);
		case "*":
			return new OperatorToken(symbol, OperatorType.MULTIPLY);
		case "/":
			return new OperatorToken(symbol, OperatorType.DIVIDE);
		case "%":
			return new OperatorToken(symbol, OperatorType.MODULUS);
		case "&&":
			return new OperatorToken(symbol, OtherOperatorType.AND);
		case "||":
			return new OperatorToken(symbol, OtherOperatorType.OR);
		default:
			return new OperatorToken(symbol, OtherOperatorType.NOT);
		}
	}
}
