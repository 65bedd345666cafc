package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * PadRight: A text padded on the right to a length, with spaces or a given padding.
 */
public final class PadRightFunction extends AbstractFunction {

	private static final PadRightFunction INSTANCE = new PadRightFunction();

	private PadRightFunction() {
		super("PadRight", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("length", FunctionParameterType.INTEGER), optional("padding", FunctionParameterType.STRING));
	}

	public static PadRightFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		int length = integer(p, 1);
		String pad = has(p, 2) ? textOrEmpty(p, 2) : " ";
		// An empty padding falls back to a space, since repeating it would add nothing.
		if (pad.length() == 0) {
			pad = " ";
		}
		int missing = length - text.length();
		// Text at or over the length is returned whole, never cut; "ab" to length 5 needs 3 pads.
		if (missing <= 0) {
			return text;
		}
		return text + repeat(pad, missing);
	}
}
