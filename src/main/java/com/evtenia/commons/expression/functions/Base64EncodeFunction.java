package com.evtenia.commons.expression.functions;

import java.util.Base64;
import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Base64Encode: The Base64 form of a text's bytes in a character set (UTF-8 by default).
 */
public final class Base64EncodeFunction extends AbstractFunction {

	private static final Base64EncodeFunction INSTANCE = new Base64EncodeFunction();

	private Base64EncodeFunction() {
		super("Base64Encode", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static Base64EncodeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Null or missing text gives empty output. For example, "hi" in UTF-8 gives "aGk=".
		return Base64.getEncoder().encodeToString(textOrEmpty(p, 0).getBytes(charset(p, 1)));
	}
}
