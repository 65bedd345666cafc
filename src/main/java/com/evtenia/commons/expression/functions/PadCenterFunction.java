package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * PadCenter: A text padded on both sides to a length, with spaces or a given padding.
 */
public final class PadCenterFunction extends AbstractFunction {

	private static final PadCenterFunction INSTANCE = new PadCenterFunction();

	private PadCenterFunction() {
		super("PadCenter", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("length", FunctionParameterType.INTEGER), optional("padding", FunctionParameterType.STRING));
	}

	public static PadCenterFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		int length = integer(p, 1);
		String pad = has(p, 2) ? textOrEmpty(p, 2) : " ";
		if (pad.length() == 0) {
			pad = " ";
		}
		int missing = length - text.length();
		// Text already at or over the length is returned whole, never cut.
		if (missing <= 0) {
			return text;
		}
		// The odd unit goes to the right: "ab" to length 7 needs 5, so 2 go left and 3 go right.
		int left = missing / 2;
		return repeat(pad, left) + text + repeat(pad, missing - left);
	}
}
