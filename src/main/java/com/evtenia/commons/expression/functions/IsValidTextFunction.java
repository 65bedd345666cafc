package com.evtenia.commons.expression.functions;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * IsValidText: Whether a whole text matches a regular expression.
 */
public final class IsValidTextFunction extends AbstractFunction {

	private static final IsValidTextFunction INSTANCE = new IsValidTextFunction();

	private IsValidTextFunction() {
		super("IsValidText", FunctionParameterType.BOOLEAN, required("text", FunctionParameterType.STRING), required("pattern", FunctionParameterType.STRING));
	}

	public static IsValidTextFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		try {
			// Pattern.matches needs the whole text to match, not a part: pattern a on ab gives
			// false. The pattern is compiled anew on every call.
			return Boolean.valueOf(Pattern.matches(textOrEmpty(p, 1), textOrEmpty(p, 0)));
		} catch (PatternSyntaxException e) {
			throw new ExpressionException("IsValidText: invalid pattern '" + text(p, 1) + "'", e);
		}
	}
}
