package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * PadLeft: A text padded on the left to a length, with spaces or a given padding.
 */
public final class PadLeftFunction extends AbstractFunction {

	private static final PadLeftFunction INSTANCE = new PadLeftFunction();

	private PadLeftFunction() {
		super("PadLeft", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("length", FunctionParameterType.INTEGER), optional("padding", FunctionParameterType.STRING));
	}

	public static PadLeftFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		int length = integer(p, 1);
		String pad = has(p, 2) ? textOrEmpty(p, 2) : " ";
		// An empty padding would add nothing, so it falls back to a space.
		if (pad.length() == 0) {
			pad = " ";
		}
		int missing = length - text.length();
		// Longer text is returned whole, never cut; "7" to length 3 needs 2 pads.
		if (missing <= 0) {
			return text;
		}
		return repeat(pad, missing) + text;
	}
}
