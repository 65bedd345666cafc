package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * LastPositionOf: The position (from 1) of the last occurrence of a text in another; 0 if it is not found.
 */
public final class LastPositionOfFunction extends AbstractFunction {

	private static final LastPositionOfFunction INSTANCE = new LastPositionOfFunction();

	private LastPositionOfFunction() {
		super("LastPositionOf", FunctionParameterType.INTEGER, required("text", FunctionParameterType.STRING), required("search", FunctionParameterType.STRING));
	}

	public static LastPositionOfFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// lastIndexOf gives -1 when absent, so +1 yields 0; "bc" in "abcabc" is at index 4,
		// position 5. An empty search gives the length plus one.
		return Integer.valueOf(textOrEmpty(p, 0).lastIndexOf(textOrEmpty(p, 1)) + 1);
	}
}
