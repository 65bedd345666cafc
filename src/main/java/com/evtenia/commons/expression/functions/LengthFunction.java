package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Length: The number of characters of a text.
 */
public final class LengthFunction extends AbstractFunction {

	private static final LengthFunction INSTANCE = new LengthFunction();

	private LengthFunction() {
		super("Length", FunctionParameterType.INTEGER, required("text", FunctionParameterType.STRING));
	}

	public static LengthFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts as
		// 2.
		return Integer.valueOf(textOrEmpty(p, 0).length());
	}
}
