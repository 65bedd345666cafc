package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsNotEmpty: Whether a value is neither null nor blank.
 */
public final class IsNotEmptyFunction extends AbstractFunction {

	private static final IsNotEmptyFunction INSTANCE = new IsNotEmptyFunction();

	private IsNotEmptyFunction() {
		super("IsNotEmpty", FunctionParameterType.BOOLEAN, required("value", FunctionParameterType.ANY));
	}

	public static IsNotEmptyFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// This is the exact negation of IsEmpty: trim removes characters up to U+0020, so
		// whitespace-only text gives false.
		return Boolean.valueOf(textOrEmpty(p, 0).trim().length() > 0);
	}
}
