package com.evtenia.commons.expression.functions;

import java.util.List;
import com.evtenia.commons.expressions.FunctionParameterType;

/**
 * Concat: The values joined into one text.
 */
public final class ConcatFunction extends AbstractFunction {

	private static final ConcatFunction INSTANCE = new ConcatFunction();

	private ConcatFunction() {
		// The parameter list caps a call at ten values, two of them required.
		super("Concat", FunctionParameterType.STRING, required("value1", FunctionParameterType.ANY), required("value2", FunctionParameterType.ANY), optional("value3", FunctionParameterType.ANY), optional("value4", FunctionParameterType.ANY), optional("value5", FunctionParameterType.ANY), optional("value6", FunctionParameterType.ANY), optional("value7", FunctionParameterType.ANY), optional("value8", FunctionParameterType.ANY), optional("value9", FunctionParameterType.ANY), optional("value10", FunctionParameterType.ANY));
	}

	public static ConcatFunction getInstance() {
		return INSTANCE;
	}

	@Override
	Object call(List<Object> p) {
		StringBuilder sb = new StringBuilder();
		// Joins only the values given, and null values add nothing: Concat("a", null, "b") gives
		// "ab".
		for (int i = 0; i < p.size(); i++) {
			sb.append(textOrEmpty(p, i));
		}
		return sb.toString();
	}
}
