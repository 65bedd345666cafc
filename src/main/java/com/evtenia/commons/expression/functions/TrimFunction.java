package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Trim: A text without leading and trailing spaces.
 */
public final class TrimFunction extends AbstractFunction {

	private static final TrimFunction INSTANCE = new TrimFunction();

	private TrimFunction() {
		super("Trim", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING));
	}

	public static TrimFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = text(p, 0);
		return text == null ? null : text.trim();
	}
}
