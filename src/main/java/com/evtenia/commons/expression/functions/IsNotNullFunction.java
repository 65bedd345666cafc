package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsNotNull: Whether a value is not null.
 */
public final class IsNotNullFunction extends AbstractFunction {

	private static final IsNotNullFunction INSTANCE = new IsNotNullFunction();

	private IsNotNullFunction() {
		super("IsNotNull", FunctionParameterType.BOOLEAN, required("value", FunctionParameterType.ANY));
	}

	public static IsNotNullFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Tests the raw parameter, so empty text or zero still count as not null.
		return Boolean.valueOf(p.get(0) != null);
	}
}
