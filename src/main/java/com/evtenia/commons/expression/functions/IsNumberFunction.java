package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsNumber: Whether a value is a number.
 */
public final class IsNumberFunction extends AbstractFunction {

	private static final IsNumberFunction INSTANCE = new IsNumberFunction();

	private IsNumberFunction() {
		super("IsNumber", FunctionParameterType.BOOLEAN, required("value", FunctionParameterType.ANY));
	}

	public static IsNumberFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Null is checked first so toNumber never sees it; a value toNumber cannot convert gives
		// false.
		return Boolean.valueOf(p.get(0) != null && toNumber(p.get(0)) != null);
	}
}
