package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * CurrentDate: Today's date.
 */
public final class CurrentDateFunction extends AbstractFunction {

	private static final CurrentDateFunction INSTANCE = new CurrentDateFunction();

	private CurrentDateFunction() {
		super("CurrentDate", FunctionParameterType.DATE);
	}

	public static CurrentDateFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// java.sql.Date keeps the full current time in its milliseconds; only its text form drops
		// the time.
		return new java.sql.Date(System.currentTimeMillis());
	}
}
