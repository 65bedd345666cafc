package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * HexDecode: The text whose hex form is given, in a character set (UTF-8 by default).
 */
public final class HexDecodeFunction extends AbstractFunction {

	private static final HexDecodeFunction INSTANCE = new HexDecodeFunction();

	private HexDecodeFunction() {
		super("HexDecode", FunctionParameterType.STRING, required("hex", FunctionParameterType.STRING), optional("charset", FunctionParameterType.STRING));
	}

	public static HexDecodeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String hex = textOrEmpty(p, 0).trim();
		// An odd length is rejected up front, because the loop reads characters in pairs.
		if (hex.length() % 2 != 0) {
			throw new ExpressionException("HexDecode: the value is not hex text");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit accepts either case and returns -1 for anything else.
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new ExpressionException("HexDecode: the value is not hex text");
			}
			// Shift binds tighter than OR: "4a" gives 4 << 4 | 10 = 74.
			bytes[i] = (byte) (high << 4 | low);
		}
		return new String(bytes, charset(p, 1));
	}
}
