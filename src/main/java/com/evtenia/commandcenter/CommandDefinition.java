package com.evtenia.commandcenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a command: its name, its description and the parameters it takes.
 */
public class CommandDefinition {
	private final String command;
	private final String description;
	private final List<CommandParameter> parameters;

	public CommandDefinition(String command, String description, List<CommandParameter> parameters) {
		this.command = command;
		this.description = description;
		this.parameters = parameters == null ? new ArrayList<CommandParameter>() : new ArrayList<CommandParameter>(parameters);
	}

	public String getCommand() {
		return command;
	}

	public String getDescription() {
		return description;
	}

	public void addParameter(CommandParameter parameter) {
		parameters.add(parameter);
	}
}
