package com.evtenia.commons.expression.functions;

import java.util.List;
import java.util.UUID;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * RandomUUID: A random UUID.
 */
public final class RandomUUIDFunction extends AbstractFunction {

	private static final RandomUUIDFunction INSTANCE = new RandomUUIDFunction();

	private RandomUUIDFunction() {
		super("RandomUUID", FunctionParameterType.STRING);
	}

	public static RandomUUIDFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Returns a version 4 UUID in the 36-character hyphenated lower-case form, from a strong
		// random source.
		return UUID.randomUUID().toString();
	}
}
