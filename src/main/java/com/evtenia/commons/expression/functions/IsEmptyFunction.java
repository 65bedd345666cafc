package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsEmpty: Whether a value is null or blank.
 */
public final class IsEmptyFunction extends AbstractFunction {

	private static final IsEmptyFunction INSTANCE = new IsEmptyFunction();

	private IsEmptyFunction() {
		super("IsEmpty", FunctionParameterType.BOOLEAN, required("value", FunctionParameterType.ANY));
	}

	public static IsEmptyFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// trim strips only characters up to U+0020, so text of spaces, tabs or newlines counts as
		// empty.
		return Boolean.valueOf(textOrEmpty(p, 0).trim().length() == 0);
	}
}
