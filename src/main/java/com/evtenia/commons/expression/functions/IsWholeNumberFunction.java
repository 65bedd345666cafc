package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsWholeNumber: Whether a value is a whole number.
 */
public final class IsWholeNumberFunction extends AbstractFunction {

	private static final IsWholeNumberFunction INSTANCE = new IsWholeNumberFunction();

	private IsWholeNumberFunction() {
		super("IsWholeNumber", FunctionParameterType.BOOLEAN, required("value", FunctionParameterType.ANY));
	}

	public static IsWholeNumberFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		java.math.BigDecimal number = p.get(0) == null ? null : toNumber(p.get(0));
		// stripTrailingZeros turns 5.00 into 5 with scale 0, and 1E+2 has scale -2, so both count
		// as whole; 2.5 does not.
		return Boolean.valueOf(number != null && number.stripTrailingZeros().scale() <= 0);
	}
}
