package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Truncate: A text cut to a length.
 */
public final class TruncateFunction extends AbstractFunction {

	private static final TruncateFunction INSTANCE = new TruncateFunction();

	private TruncateFunction() {
		super("Truncate", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("length", FunctionParameterType.INTEGER));
	}

	public static TruncateFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		int length = Math.max(0, integer(p, 1));
		return text.length() <= length ? text : text.substring(0, length);
	}
}
