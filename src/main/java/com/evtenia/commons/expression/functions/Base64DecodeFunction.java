package com.evtenia.commons.expression.functions;

import java.util.Base64;
import java.util.List;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Base64Decode: The text whose Base64 form is given, in a character set (UTF-8 by default).
 */
public final class Base64DecodeFunction extends AbstractFunction {

	private static final Base64DecodeFunction INSTANCE = new Base64DecodeFunction();

	private Base64DecodeFunction() {
		super("Base64Decode", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static Base64DecodeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		try {
			// The MIME decoder skips line breaks and other characters outside the alphabet, so
			// wrapped text decodes. A missing value gives empty text.
			return new String(Base64.getMimeDecoder().decode(textOrEmpty(p, 0)), charset(p, 1));
		} catch (IllegalArgumentException e) {
			throw new ExpressionException("Base64Decode: the value is not Base64 text", e);
		}
	}
}
