package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsNull: Whether a value is null.
 */
public final class IsNullFunction extends AbstractFunction {

	private static final IsNullFunction INSTANCE = new IsNullFunction();

	private IsNullFunction() {
		super("IsNull", FunctionParameterType.BOOLEAN, required("value", FunctionParameterType.ANY));
	}

	public static IsNullFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Tests the raw parameter without conversion; empty text is not null here.
		return Boolean.valueOf(p.get(0) == null);
	}
}
