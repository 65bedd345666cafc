package com.evtenia.commons.expression.functions;

import java.net.URLDecoder;
import java.util.List;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * URLDecode: A text decoded from its URL form, in a character set (UTF-8 by default).
 */
public final class URLDecodeFunction extends AbstractFunction {

	private static final URLDecodeFunction INSTANCE = new URLDecodeFunction();

	private URLDecodeFunction() {
		super("URLDecode", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static URLDecodeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		try {
			return URLDecoder.decode(textOrEmpty(p, 0), charset(p, 1));
		} catch (IllegalArgumentException e) {
			throw new ExpressionException("URLDecode: " + e.getMessage(), e);
		}
	}
}
