package com.evtenia.commons.expression.functions;

import java.net.URLEncoder;
import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * URLEncode: A text encoded for a URL, in a character set (UTF-8 by default).
 */
public final class URLEncodeFunction extends AbstractFunction {

	private static final URLEncodeFunction INSTANCE = new URLEncodeFunction();

	private URLEncodeFunction() {
		super("URLEncode", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static URLEncodeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		return URLEncoder.encode(textOrEmpty(p, 0), charset(p, 1));
	}
}
