package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Contains: Whether a text holds another, by default case sensitively.
 */
public final class ContainsFunction extends AbstractFunction {

	private static final ContainsFunction INSTANCE = new ContainsFunction();

	private ContainsFunction() {
		super("Contains", FunctionParameterType.BOOLEAN, required("text", FunctionParameterType.STRING), required("search", FunctionParameterType.STRING), optional("caseSensitive", FunctionParameterType.BOOLEAN));
	}

	public static ContainsFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		String search = textOrEmpty(p, 1);
		// Case is folded only when caseSensitive is false. An empty search text is always found.
		if (!bool(p, 2, true)) {
			text = text.toLowerCase();
			search = search.toLowerCase();
		}
		return Boolean.valueOf(text.contains(search));
	}
}
