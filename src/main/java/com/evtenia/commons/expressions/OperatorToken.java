package com.evtenia.commons.expressions;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;
import java.util.Stack;

import com.evtenia.commons.expression.tokens.Token;

/**
 * An operator of an expression: a comparison, an arithmetic operator, or AND, OR and NOT.
 */
final class OperatorToken extends Token {

	private final OperatorType operator;
	private final OtherOperatorType logical;

	OperatorToken(String text, OperatorType operator) {
		super(text);
		this.operator = operator;
		this.logical = null;
	}

	OperatorToken(String text, OtherOperatorType logical) {
		super(text);
		this.operator = null;
		this.logical = logical;
	}

	int getPrecedence() {
		return operator != null ? operator.getPrecedence() : logical.getPrecedence();
	}

	boolean isUnary() {
		return logical == OtherOperatorType.NOT;
	}

	@Override
	public void compile(Stack<Token> stack) {
		// NOT takes one operand, every other operator two; this token replaces them, so the stack
		// depth keeps counting values.
		int operands = isUnary() ? 1 : 2;
		if (stack.size() < operands) {
			throw new ExpressionException("The operator " + getValue() + " is missing an operand");
		}
		for (int i = 0; i < operands; i++) {
			stack.pop();
		}
		stack.push(this);
	}

	@Override
	public void evaluate(Stack<Object> stack, Object target) {
		if (isUnary()) {
			stack.push(Boolean.valueOf(!toBoolean(stack.pop())));
			return;
		}
		// The right operand was pushed last, so it comes off first; the order matters for -, / and
		// comparisons.
		Object right = stack.pop();
		Object left = stack.pop();
		if (logical != null) {
			boolean l = toBoolean(left);
			boolean r = toBoolean(right);
			stack.push(Boolean.valueOf(logical == OtherOperatorType.AND ? l && r : l || r));
			return;
		}
		switch (operator) {
		case EQUALS:
			stack.push(Boolean.valueOf(isEqual(left, right)));
			break;
		case NOT_EQUALS:
			stack.push(Boolean.valueOf(!isEqual(left, right)));
			break;
		case GREATER_THAN:
			stack.push(Boolean.valueOf(compare(left, right) > 0));
			break;
		case GREATER_THAN_OR_EQUALS:
			stack.push(Boolean.valueOf(compare(left, right) >= 0));
			break;
		case LESS_THAN:
			stack.push(Boolean.valueOf(compare(left, right) < 0));
			break;
		case LESS_THAN_OR_EQUALS:
			stack.push(Boolean.valueOf(compare(left, right) <= 0));
			break;
		case PLUS:
			// Text that parses as a number is added, so "1" + "2" gives 3; otherwise both sides
			// are joined as text, with null as empty.
			if (toNumber(left) != null && toNumber(right) != null) {
				stack.push(ExpressionUtilities.normalize(toNumber(left).add(toNumber(right))));
			} else {
				stack.push(String.valueOf(left == null ? "" : left) + (right == null ? "" : right));
			}
			break;
		default:
			stack.push(arithmetic(left, right));
			break;
		}
	}

	private Object arithmetic(Object left, Object right) {
		BigDecimal l = toNumber(left);
		BigDecimal r = toNumber(right);
		if (l == null || r == null) {
			throw new ExpressionException("The operator " + getValue() + " needs numbers, not '" + left + "' and '" + right + "'");
		}
		switch (operator) {
		case MINUS:
			return ExpressionUtilities.normalize(l.subtract(r));
		case MULTIPLY:
			return ExpressionUtilities.normalize(l.multiply(r));
		case DIVIDE:
			if (r.signum() == 0) {
				throw new ExpressionException("Division by zero");
			}
			// DECIMAL64 keeps 16 significant digits, so 1 / 3 gives 0.3333333333333333 instead of
			// failing on an endless decimal.
			return ExpressionUtilities.normalize(l.divide(r, MathContext.DECIMAL64));
		// Only MODULUS reaches here; remainder keeps the sign of the left operand, so -7 % 3 gives
		// -1.
		default:
			if (r.signum() == 0) {
				throw new ExpressionException("Division by zero");
			}
			return ExpressionUtilities.normalize(l.remainder(r));
		}
	}

	/**
	 * Accepts a Boolean, or the text "true" or "false" in any case with surrounding spaces; null
	 * and anything else throw.
	 */
	static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value != null) {
			String text = value.toString().trim();
			if (text.equalsIgnoreCase("true")) {
				return true;
			}
			if (text.equalsIgnoreCase("false")) {
				return false;
			}
		}
		throw new ExpressionException("'" + value + "' is not a boolean value");
	}

	/**
	 * Returns the value as a number if it is one or is text of one, else null.
	 */
	static BigDecimal toNumber(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		// Other Number types go through their text form, so a Double 0.1 becomes 0.1 rather than
		// its binary expansion.
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof String) {
			try {
				return new BigDecimal(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static boolean isEqual(Object left, Object right) {
		if (left == null || right == null) {
			// A null equals only null or a value whose text is empty, so null = "" is true.
			return left == right || String.valueOf(left == null ? right : left).length() == 0;
		}
		return compare(left, right) == 0;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object left, Object right) {
		if (left == null || right == null) {
			throw new ExpressionException("Cannot compare an empty value");
		}
		// Numbers come first: if either side is a number and both parse, 10 > "9" is a numeric
		// test and true.
		if (left instanceof Number || right instanceof Number) {
			BigDecimal l = toNumber(left);
			BigDecimal r = toNumber(right);
			if (l != null && r != null) {
				return l.compareTo(r);
			}
		}
		if (left instanceof Date && right instanceof Date) {
			return ((Date) left).compareTo((Date) right);
		}
		if (left instanceof Boolean || right instanceof Boolean) {
			return Boolean.compare(toBoolean(left), toBoolean(right));
		}
		// Two Strings compare as text here, so "10" < "9" is true.
		if (left.getClass() == right.getClass() && left instanceof Comparable) {
			return ((Comparable) left).compareTo(right);
		}
		return left.toString().compareTo(right.toString());
	}
}
