package com.evtenia.commons.expression.functions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import com.evtenia.commons.expressions.ExpressionConfig;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * FormatNumber: A number as text in a decimal format pattern, such as #,##0.00.
 */
public final class FormatNumberFunction extends AbstractFunction {

	private static final FormatNumberFunction INSTANCE = new FormatNumberFunction();

	private FormatNumberFunction() {
		super("FormatNumber", FunctionParameterType.STRING, required("number", FunctionParameterType.DECIMAL), required("pattern", FunctionParameterType.STRING));
	}

	public static FormatNumberFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		try {
			// A new format is built on every call because DecimalFormat is not thread-safe and
			// this instance is shared. Symbols come from the configured locale: #,##0.00 on 1234.5
			// gives 1.234,50 under German.
			DecimalFormat format = new DecimalFormat(textOrEmpty(p, 1), DecimalFormatSymbols.getInstance(ExpressionConfig.getInstance().getLocale()));
			return format.format(number(p, 0));
		} catch (IllegalArgumentException e) {
			throw new ExpressionException("FormatNumber: invalid pattern '" + text(p, 1) + "'", e);
		}
	}
}
