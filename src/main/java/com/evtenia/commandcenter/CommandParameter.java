package com.evtenia.commandcenter;

/**
 * One parameter of a command: its name, whether it must be given, its type and its description.
 */
public class CommandParameter {
	private final String name;
	private final boolean required;
	private final CommandParameterType type;
	private final String description;

	public CommandParameter(String name, boolean required, CommandParameterType type, String description) {
		this.name = name;
		this.required = required;
		this.type = type;
		this.description = description;
	}
}
