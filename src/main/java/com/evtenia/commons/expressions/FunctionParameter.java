package com.evtenia.commons.expressions;

/**
 * A parameter of an expression function: its name, type and whether it must be given.
 */
public class FunctionParameter {

	/**
	 * All fields are final and set once, so a parameter never changes after construction.
	 */
	private final String name;
	private final FunctionParameterType type;
	private final boolean required;

	public FunctionParameter(String name, FunctionParameterType type, boolean required) {
		this.name = name;
		this.type = type;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public FunctionParameterType getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}
}
