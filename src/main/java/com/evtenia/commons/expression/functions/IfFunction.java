package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * If: One of two values, by a condition.
 */
public final class IfFunction extends AbstractFunction {

	private static final IfFunction INSTANCE = new IfFunction();

	private IfFunction() {
		super("If", FunctionParameterType.ANY, required("condition", FunctionParameterType.BOOLEAN), required("valueIfTrue", FunctionParameterType.ANY), required("valueIfFalse", FunctionParameterType.ANY));
	}

	public static IfFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Both values arrive already evaluated and are returned unconverted; false is the fallback
		// handed to bool for the condition.
		return bool(p, 0, false) ? p.get(1) : p.get(2);
	}
}
