package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Unescape: A text with its escapes such as \\n and \\t turned into the characters.
 */
public final class UnescapeFunction extends AbstractFunction {

	private static final UnescapeFunction INSTANCE = new UnescapeFunction();

	private UnescapeFunction() {
		super("Unescape", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING));
	}

	public static UnescapeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		return StringEscapeUtils.unescapeJava(text(p, 0));
	}
}
