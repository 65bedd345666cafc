package com.evtenia.commons.expression.functions;

import java.text.SimpleDateFormat;
import java.util.List;
import com.evtenia.commons.expressions.ExpressionConfig;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * FormatTimestamp: A date as text in a date format pattern, such as yyyy-MM-dd HH:mm.
 */
public final class FormatTimestampFunction extends AbstractFunction {

	private static final FormatTimestampFunction INSTANCE = new FormatTimestampFunction();

	private FormatTimestampFunction() {
		super("FormatTimestamp", FunctionParameterType.STRING, required("date", FunctionParameterType.DATE), required("pattern", FunctionParameterType.STRING));
	}

	public static FormatTimestampFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		try {
			// SimpleDateFormat is not thread-safe, so one is built per call; it uses the server's
			// default time zone, and the configured locale sets month and day names.
			return new SimpleDateFormat(textOrEmpty(p, 1), ExpressionConfig.getInstance().getLocale()).format(date(p, 0));
		} catch (IllegalArgumentException e) {
			throw new ExpressionException("FormatTimestamp: invalid pattern '" + text(p, 1) + "'", e);
		}
	}
}
