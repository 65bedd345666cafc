package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Substring: Part of a text, from a start position (from 1), of a length or to the end.
 */
public final class SubstringFunction extends AbstractFunction {

	private static final SubstringFunction INSTANCE = new SubstringFunction();

	private SubstringFunction() {
		super("Substring", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("start", FunctionParameterType.INTEGER), optional("length", FunctionParameterType.INTEGER));
	}

	public static SubstringFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		int start = Math.max(1, integer(p, 1)) - 1;
		if (start >= text.length()) {
			return "";
		}
		int end = has(p, 2) ? Math.min(text.length(), start + Math.max(0, integer(p, 2))) : text.length();
		return text.substring(start, end);
	}
}
