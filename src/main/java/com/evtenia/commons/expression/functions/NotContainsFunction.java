package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * NotContains: Whether a text does not hold another, by default case sensitively.
 */
public final class NotContainsFunction extends AbstractFunction {

	private static final NotContainsFunction INSTANCE = new NotContainsFunction();

	private NotContainsFunction() {
		super("NotContains", FunctionParameterType.BOOLEAN, required("text", FunctionParameterType.STRING), required("search", FunctionParameterType.STRING), optional("caseSensitive", FunctionParameterType.BOOLEAN));
	}

	public static NotContainsFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		String search = textOrEmpty(p, 1);
		if (!bool(p, 2, true)) {
			text = text.toLowerCase();
			search = search.toLowerCase();
		}
		// An empty search is contained in every text, so it always gives false. Lower-casing for
		// the case-insensitive mode uses the default locale.
		return Boolean.valueOf(!text.contains(search));
	}
}
