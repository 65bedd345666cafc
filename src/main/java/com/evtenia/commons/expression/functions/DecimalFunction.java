package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Decimal: A value as a decimal number.
 */
public final class DecimalFunction extends AbstractFunction {

	private static final DecimalFunction INSTANCE = new DecimalFunction();

	private DecimalFunction() {
		super("Decimal", FunctionParameterType.DECIMAL, required("value", FunctionParameterType.ANY));
	}

	public static DecimalFunction getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns whatever number yields for the value, with no rounding or scale change here.
	 */
	@Override
	Object call(List<Object> p) {
		return number(p, 0);
	}
}
