package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Lower: A text in lower case.
 */
public final class LowerFunction extends AbstractFunction {

	private static final LowerFunction INSTANCE = new LowerFunction();

	private LowerFunction() {
		super("Lower", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING));
	}

	public static LowerFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = text(p, 0);
		// toLowerCase uses the JVM default locale, not the configured expression locale; null text
		// stays null.
		return text == null ? null : text.toLowerCase();
	}
}
