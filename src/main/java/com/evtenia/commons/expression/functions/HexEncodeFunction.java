package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.Hex;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * HexEncode: The hex form of a text's bytes in a character set (UTF-8 by default).
 */
public final class HexEncodeFunction extends AbstractFunction {

	private static final HexEncodeFunction INSTANCE = new HexEncodeFunction();

	private HexEncodeFunction() {
		super("HexEncode", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static HexEncodeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// The charset decides the bytes: é is one byte in ISO-8859-1 but two in UTF-8, so the hex
		// differs.
		return Hex.encode(textOrEmpty(p, 0).getBytes(charset(p, 1)));
	}
}
