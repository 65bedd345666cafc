package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Absolute: The absolute value of a number.
 */
public final class AbsoluteFunction extends AbstractFunction {

	/**
	 * One shared instance, which holds no per-call state.
	 */
	private static final AbsoluteFunction INSTANCE = new AbsoluteFunction();

	private AbsoluteFunction() {
		super("Absolute", FunctionParameterType.DECIMAL, required("number", FunctionParameterType.DECIMAL));
	}

	public static AbsoluteFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// A non-number parameter throws ExpressionException. The result goes through normalize
		// like other numeric results.
		return ExpressionUtilities.normalize(number(p, 0).abs());
	}
}
