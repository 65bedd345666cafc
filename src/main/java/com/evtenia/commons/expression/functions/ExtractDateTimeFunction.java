package com.evtenia.commons.expression.functions;

import java.util.Calendar;
import java.util.List;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * ExtractDateTime: A part of a date: year, month (1 to 12), day, hour, minute, second, millisecond, dayOfWeek (1 is Sunday) or dayOfYear.
 */
public final class ExtractDateTimeFunction extends AbstractFunction {

	private static final ExtractDateTimeFunction INSTANCE = new ExtractDateTimeFunction();

	private ExtractDateTimeFunction() {
		super("ExtractDateTime", FunctionParameterType.INTEGER, required("date", FunctionParameterType.DATE), required("part", FunctionParameterType.STRING));
	}

	public static ExtractDateTimeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Calendar.getInstance uses the server's default time zone and locale, so hour and day
		// follow local time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date(p, 0));
		// Lower-casing makes the part name case-insensitive, so DayOfWeek matches dayofweek.
		String part = textOrEmpty(p, 1).trim().toLowerCase();
		switch (part) {
		case "year":
			return Integer.valueOf(calendar.get(Calendar.YEAR));
		case "month":
			// Calendar months count from 0, so January becomes 1.
			return Integer.valueOf(calendar.get(Calendar.MONTH) + 1);
		case "day":
			return Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		case "hour":
			return Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		case "minute":
			return Integer.valueOf(calendar.get(Calendar.MINUTE));
		case "second":
			return Integer.valueOf(calendar.get(Calendar.SECOND));
		case "millisecond":
			return Integer.valueOf(calendar.get(Calendar.MILLISECOND));
		case "dayofweek":
			// Calendar.SUNDAY is 1 whatever the locale's first day of the week.
			return Integer.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		case "dayofyear":
			return Integer.valueOf(calendar.get(Calendar.DAY_OF_YEAR));
		default:
			throw new ExpressionException("ExtractDateTime: unknown part '" + text(p, 1) + "'");
		}
	}
}
