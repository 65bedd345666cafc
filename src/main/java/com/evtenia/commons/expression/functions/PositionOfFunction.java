package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * PositionOf: The position (from 1) of a text in another, searching from a start position; 0 if it is not found.
 */
public final class PositionOfFunction extends AbstractFunction {

	private static final PositionOfFunction INSTANCE = new PositionOfFunction();

	private PositionOfFunction() {
		super("PositionOf", FunctionParameterType.INTEGER, required("text", FunctionParameterType.STRING), required("search", FunctionParameterType.STRING), optional("start", FunctionParameterType.INTEGER));
	}

	public static PositionOfFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Starts below 1 are clamped to 1. Start counts from 1 like the result: "c" in "abcabc"
		// from 4 searches from index 3 and gives 6.
		int start = has(p, 2) ? Math.max(1, integer(p, 2)) : 1;
		return Integer.valueOf(textOrEmpty(p, 0).indexOf(textOrEmpty(p, 1), start - 1) + 1);
	}
}
