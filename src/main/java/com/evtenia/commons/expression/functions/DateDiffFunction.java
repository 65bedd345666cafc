package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * DateDiff: The number of whole units (years, months, weeks, days, hours, minutes, seconds or milliseconds) from one date to another.
 */
public final class DateDiffFunction extends AbstractFunction {

	private static final DateDiffFunction INSTANCE = new DateDiffFunction();

	private DateDiffFunction() {
		super("DateDiff", FunctionParameterType.INTEGER, required("unit", FunctionParameterType.STRING), required("startDate", FunctionParameterType.DATE), required("endDate", FunctionParameterType.DATE));
	}

	public static DateDiffFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		DateUnit unit = DateUnit.parse(getDefinition().getName(), text(p, 0));
		// The unit comes first in the parameters and is parsed before the dates, so a bad unit is
		// reported first.
		return Long.valueOf(unit.between(date(p, 1), date(p, 2)));
	}
}
