package com.evtenia.commons.expression.functions;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * AdjustDateTime: A date moved by an amount of a unit (years, months, weeks, days, hours, minutes, seconds or milliseconds).
 */
public final class AdjustDateTimeFunction extends AbstractFunction {

	private static final AdjustDateTimeFunction INSTANCE = new AdjustDateTimeFunction();

	private AdjustDateTimeFunction() {
		super("AdjustDateTime", FunctionParameterType.DATE, required("date", FunctionParameterType.DATE), required("amount", FunctionParameterType.INTEGER), required("unit", FunctionParameterType.STRING));
	}

	public static AdjustDateTimeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Uses the default time zone, so adding months clamps to the month's end: Jan 31 plus 1
		// month gives Feb 28 or 29.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date(p, 0));
		// A negative amount moves back. The unit is read by DateUnit, which gets the function name
		// for its messages.
		calendar.add(DateUnit.parse(getDefinition().getName(), text(p, 2)).getField(), integer(p, 1));
		return new Timestamp(calendar.getTimeInMillis());
	}
}
