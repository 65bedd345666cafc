package com.evtenia.commons.expressions;

import java.util.ArrayList;
import java.util.List;

/**
 * What an expression function looks like: its name, its return type, its parameters (required
 * ones first) and whether it also needs the object the expression is evaluated against.
 */
public class FunctionDefinition {

	private final String name;
	private final FunctionParameterType returnType;
	private final List<FunctionParameter> parameters;
	private final boolean callerNeeded;

	public FunctionDefinition(String name, FunctionParameterType returnType, List<FunctionParameter> parameters) {
		this(name, returnType, parameters, false);
	}

	public FunctionDefinition(String name, FunctionParameterType returnType, List<FunctionParameter> parameters,
			boolean callerNeeded) {
		this.name = name;
		this.returnType = returnType;
		this.parameters = parameters == null ? new ArrayList<FunctionParameter>() : parameters;
		this.callerNeeded = callerNeeded;
	}

	public String getName() {
		return name;
	}

	public FunctionParameterType getReturnType() {
		return returnType;
	}

	public List<FunctionParameter> getParameters() {
		return parameters;
	}

	/**
	 * Returns true if the function is also handed the object the expression is evaluated against,
	 * after its parameters.
	 */
	public boolean isCallerNeeded() {
		return callerNeeded;
	}

	/**
	 * Returns the call syntax, such as "Substring(text, start, [length])".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < parameters.size(); i++) {
			FunctionParameter parameter = parameters.get(i);
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(parameter.isRequired() ? parameter.getName() : "[" + parameter.getName() + "]");
		}
		return sb.append(')').toString();
	}
}
