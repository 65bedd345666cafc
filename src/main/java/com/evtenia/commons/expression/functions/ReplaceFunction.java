package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Replace: A text with every occurrence of a search text replaced.
 */
public final class ReplaceFunction extends AbstractFunction {

	private static final ReplaceFunction INSTANCE = new ReplaceFunction();

	private ReplaceFunction() {
		super("Replace", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("search", FunctionParameterType.STRING), required("replacement", FunctionParameterType.STRING));
	}

	public static ReplaceFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String search = textOrEmpty(p, 1);
		String text = textOrEmpty(p, 0);
		// An empty search would make String.replace insert the replacement between every
		// character, turning "ab" into "XaXbX", so the text is returned instead. Matching is
		// literal.
		return search.length() == 0 ? text : text.replace(search, textOrEmpty(p, 2));
	}
}
