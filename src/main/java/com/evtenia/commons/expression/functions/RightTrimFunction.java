package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * RTrim: A text without trailing spaces.
 */
public final class RightTrimFunction extends AbstractFunction {

	private static final RightTrimFunction INSTANCE = new RightTrimFunction();

	private RightTrimFunction() {
		super("RTrim", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING));
	}

	public static RightTrimFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = text(p, 0);
		// \s matches only ASCII whitespace here, so a trailing non-breaking space stays; null text
		// stays null.
		return text == null ? null : text.replaceAll("\\s+$", "");
	}
}
