package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * WholeNumber: A number without its fraction.
 */
public final class WholeNumberFunction extends AbstractFunction {

	private static final WholeNumberFunction INSTANCE = new WholeNumberFunction();

	private WholeNumberFunction() {
		super("WholeNumber", FunctionParameterType.INTEGER, required("value", FunctionParameterType.ANY));
	}

	public static WholeNumberFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		return Long.valueOf(number(p, 0).longValue());
	}
}
