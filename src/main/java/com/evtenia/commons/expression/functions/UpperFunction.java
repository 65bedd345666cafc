package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Upper: A text in upper case.
 */
public final class UpperFunction extends AbstractFunction {

	private static final UpperFunction INSTANCE = new UpperFunction();

	private UpperFunction() {
		super("Upper", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING));
	}

	public static UpperFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = text(p, 0);
		return text == null ? null : text.toUpperCase();
	}
}
