package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * EndsWith: Whether a text ends with another, by default case sensitively.
 */
public final class EndswithFunction extends AbstractFunction {

	private static final EndswithFunction INSTANCE = new EndswithFunction();

	private EndswithFunction() {
		super("EndsWith", FunctionParameterType.BOOLEAN, required("text", FunctionParameterType.STRING), required("suffix", FunctionParameterType.STRING), optional("caseSensitive", FunctionParameterType.BOOLEAN));
	}

	public static EndswithFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		String suffix = textOrEmpty(p, 1);
		// Case folding lowers both sides with the default locale; an empty suffix always matches,
		// and the third parameter falls back to case sensitive.
		if (!bool(p, 2, true)) {
			text = text.toLowerCase();
			suffix = suffix.toLowerCase();
		}
		return Boolean.valueOf(text.endsWith(suffix));
	}
}
