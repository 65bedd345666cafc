package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * DateMillis: The milliseconds since 1970-01-01 00:00 UTC of a date.
 */
public final class DateMillisFunction extends AbstractFunction {

	private static final DateMillisFunction INSTANCE = new DateMillisFunction();

	private DateMillisFunction() {
		super("DateMillis", FunctionParameterType.INTEGER, required("date", FunctionParameterType.DATE));
	}

	public static DateMillisFunction getInstance() {
		return INSTANCE;
	}

	/**
	 * Milliseconds from the epoch do not depend on the time zone; dates before 1970 give negative
	 * values.
	 */
	@Override
	Object call(List<Object> p) {
		return Long.valueOf(date(p, 0).getTime());
	}
}
