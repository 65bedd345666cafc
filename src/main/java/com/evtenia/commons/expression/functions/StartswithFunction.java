package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * StartsWith: Whether a text starts with another, by default case sensitively.
 */
public final class StartswithFunction extends AbstractFunction {

	private static final StartswithFunction INSTANCE = new StartswithFunction();

	private StartswithFunction() {
		super("StartsWith", FunctionParameterType.BOOLEAN, required("text", FunctionParameterType.STRING), required("prefix", FunctionParameterType.STRING), optional("caseSensitive", FunctionParameterType.BOOLEAN));
	}

	public static StartswithFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		String prefix = textOrEmpty(p, 1);
		if (!bool(p, 2, true)) {
			text = text.toLowerCase();
			prefix = prefix.toLowerCase();
		}
		return Boolean.valueOf(text.startsWith(prefix));
	}
}
