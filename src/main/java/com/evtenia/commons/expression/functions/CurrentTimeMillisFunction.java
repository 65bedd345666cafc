package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * CurrentTimeMillis: The milliseconds since 1970-01-01 00:00 UTC now.
 */
public final class CurrentTimeMillisFunction extends AbstractFunction {

	private static final CurrentTimeMillisFunction INSTANCE = new CurrentTimeMillisFunction();

	private CurrentTimeMillisFunction() {
		super("CurrentTimeMillis", FunctionParameterType.INTEGER);
	}

	public static CurrentTimeMillisFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// A Long, since the milliseconds are far past int range; the result is an INTEGER.
		return Long.valueOf(System.currentTimeMillis());
	}
}
