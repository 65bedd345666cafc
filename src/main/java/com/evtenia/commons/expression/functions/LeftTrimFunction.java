package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * LTrim: A text without leading spaces.
 */
public final class LeftTrimFunction extends AbstractFunction {

	private static final LeftTrimFunction INSTANCE = new LeftTrimFunction();

	private LeftTrimFunction() {
		super("LTrim", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING));
	}

	public static LeftTrimFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = text(p, 0);
		// Without UNICODE_CHARACTER_CLASS, \s matches only ASCII whitespace, so a leading
		// non-breaking space stays. Null text stays null.
		return text == null ? null : text.replaceAll("^\\s+", "");
	}
}
