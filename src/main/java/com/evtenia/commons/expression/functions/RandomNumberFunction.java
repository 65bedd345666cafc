package com.evtenia.commons.expression.functions;

import java.security.SecureRandom;
import java.util.List;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * RandomNumber: A random whole number between a minimum and a maximum, both included (0 and 2147483647 by default).
 */
public final class RandomNumberFunction extends AbstractFunction {

	private static final RandomNumberFunction INSTANCE = new RandomNumberFunction();

	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomNumberFunction() {
		super("RandomNumber", FunctionParameterType.INTEGER, optional("minimum", FunctionParameterType.INTEGER), optional("maximum", FunctionParameterType.INTEGER));
	}

	public static RandomNumberFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		long minimum = has(p, 0) ? number(p, 0).longValue() : 0L;
		long maximum = has(p, 1) ? number(p, 1).longValue() : Integer.MAX_VALUE;
		if (maximum < minimum) {
			throw new ExpressionException("RandomNumber: the maximum is less than the minimum");
		}
		// Long arithmetic keeps the default range of 2147483648 values from overflowing.
		// nextDouble stays below 1, so truncation stays under the range and still reaches the
		// maximum: 1 to 6 yields 1 through 6.
		return Long.valueOf(minimum + (long) (RANDOM.nextDouble() * (maximum - minimum + 1)));
	}
}
