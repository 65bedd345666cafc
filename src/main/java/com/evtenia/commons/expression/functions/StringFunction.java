package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * String: A value as text.
 */
public final class StringFunction extends AbstractFunction {

	private static final StringFunction INSTANCE = new StringFunction();

	private StringFunction() {
		super("String", FunctionParameterType.STRING, required("value", FunctionParameterType.ANY));
	}

	public static StringFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		return text(p, 0);
	}
}
