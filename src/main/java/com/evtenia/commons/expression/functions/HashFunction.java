package com.evtenia.commons.expression.functions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import com.evtenia.commons.Hex;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Hash: The digest of a text's bytes with an algorithm such as SHA-256, in hex.
 */
public final class HashFunction extends AbstractFunction {

	private static final HashFunction INSTANCE = new HashFunction();

	private HashFunction() {
		super("Hash", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("algorithm", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static HashFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		try {
			// The name is trimmed so stray spaces do not fail the lookup; the error message still
			// quotes the untrimmed text.
			MessageDigest digest = MessageDigest.getInstance(textOrEmpty(p, 1).trim());
			// The charset decides the bytes, so non-ASCII text hashes differently under each
			// encoding.
			return Hex.encode(digest.digest(textOrEmpty(p, 0).getBytes(charset(p, 2))));
		} catch (NoSuchAlgorithmException e) {
			throw new ExpressionException("Hash: unknown algorithm '" + text(p, 1) + "'", e);
		}
	}
}
