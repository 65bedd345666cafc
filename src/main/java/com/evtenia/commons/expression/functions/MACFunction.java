package com.evtenia.commons.expression.functions;

import java.security.GeneralSecurityException;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import com.evtenia.commons.Hex;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * MAC: The message authentication code of a text with a key and an algorithm such as HmacSHA256, in hex.
 */
public final class MACFunction extends AbstractFunction {

	private static final MACFunction INSTANCE = new MACFunction();

	private MACFunction() {
		super("MAC", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("key", FunctionParameterType.STRING), required("algorithm", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static MACFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// The trimmed name serves both the Mac lookup and the key's algorithm.
		String algorithm = textOrEmpty(p, 2).trim();
		try {
			Mac mac = Mac.getInstance(algorithm);
			// SecretKeySpec throws IllegalArgumentException for an empty key, hence the wider
			// catch; key and text are encoded with the same charset.
			mac.init(new SecretKeySpec(textOrEmpty(p, 1).getBytes(charset(p, 3)), algorithm));
			return Hex.encode(mac.doFinal(textOrEmpty(p, 0).getBytes(charset(p, 3))));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new ExpressionException("MAC: " + e.getMessage(), e);
		}
	}
}
