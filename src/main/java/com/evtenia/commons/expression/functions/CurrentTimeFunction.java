package com.evtenia.commons.expression.functions;

import java.sql.Time;
import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * CurrentTime: The time of day now.
 */
public final class CurrentTimeFunction extends AbstractFunction {

	private static final CurrentTimeFunction INSTANCE = new CurrentTimeFunction();

	private CurrentTimeFunction() {
		super("CurrentTime", FunctionParameterType.DATE);
	}

	public static CurrentTimeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// java.sql.Time keeps today's date in its milliseconds; only its text form shows the time
		// alone.
		return new Time(System.currentTimeMillis());
	}
}
