package com.evtenia.commons.expression.functions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.evtenia.commons.expressions.ExpressionConfig;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * ReformatDateTime: A date written in one date format pattern, rewritten in another.
 */
public final class ReformatDateTimeFunction extends AbstractFunction {

	private static final ReformatDateTimeFunction INSTANCE = new ReformatDateTimeFunction();

	private ReformatDateTimeFunction() {
		super("ReformatDateTime", FunctionParameterType.STRING, required("text", FunctionParameterType.STRING), required("fromPattern", FunctionParameterType.STRING), required("toPattern", FunctionParameterType.STRING));
	}

	public static ReformatDateTimeFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		// Parsing runs outside the try, so a failure there is not reported as an invalid
		// toPattern.
		Date date = parseDate(textOrEmpty(p, 0), textOrEmpty(p, 1));
		try {
			// SimpleDateFormat is not thread-safe, so one is built per call; the configured locale
			// sets month and day names.
			return new SimpleDateFormat(textOrEmpty(p, 2), ExpressionConfig.getInstance().getLocale()).format(date);
		} catch (IllegalArgumentException e) {
			throw new ExpressionException("ReformatDateTime: invalid pattern '" + text(p, 2) + "'", e);
		}
	}
}
