package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsAlphaNumeric: Whether a text is made of letters and digits only.
 */
public final class IsAlphaNumericFunction extends AbstractFunction {

	private static final IsAlphaNumericFunction INSTANCE = new IsAlphaNumericFunction();

	private IsAlphaNumericFunction() {
		super("IsAlphaNumeric", FunctionParameterType.BOOLEAN, required("text", FunctionParameterType.STRING));
	}

	public static IsAlphaNumericFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		String text = textOrEmpty(p, 0);
		// The length check makes empty text false, because allMatch on no characters is true;
		// digits include any Unicode decimal digit.
		return Boolean.valueOf(text.length() > 0 && text.chars().allMatch(Character::isLetterOrDigit));
	}
}
