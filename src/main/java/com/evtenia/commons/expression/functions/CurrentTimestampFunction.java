package com.evtenia.commons.expression.functions;

import java.sql.Timestamp;
import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * CurrentTimestamp: The date and time now.
 */
public final class CurrentTimestampFunction extends AbstractFunction {

	private static final CurrentTimestampFunction INSTANCE = new CurrentTimestampFunction();

	private CurrentTimestampFunction() {
		super("CurrentTimestamp", FunctionParameterType.DATE);
	}

	public static CurrentTimestampFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// A Timestamp keeps both the date and the time, to the millisecond.
		return new Timestamp(System.currentTimeMillis());
	}
}
