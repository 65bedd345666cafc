package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsAlpha: Whether a text is made of letters only.
 */
public final class IsAlphaFunction extends AbstractFunction {

	private static final IsAlphaFunction INSTANCE = new IsAlphaFunction();

	private IsAlphaFunction() {
		super("IsAlpha", FunctionParameterType.BOOLEAN, required("text", FunctionParameterType.STRING));
	}

	public static IsAlphaFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		// Empty text gives false, since allMatch on an empty stream is true; each UTF-16 char is
		// tested alone.
		return Boolean.valueOf(text.length() > 0 && text.chars().allMatch(Character::isLetter));
	}
}
