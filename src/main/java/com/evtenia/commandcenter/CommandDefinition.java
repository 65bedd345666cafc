package com.evtenia.commandcenter;

import com.evtenia.commons.xmlbeans.XMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a command: its name, its description and the parameters it takes. The command help
 * writes it as XML (a "commandDefinition" element with one "parameter" child per parameter).
 */
public class CommandDefinition implements XMLBean {
	private final String command;
	private final String description;
	private final List<CommandParameter> parameters;

	public CommandDefinition(String command, String description, List<CommandParameter> parameters) {
		this.command = command;
		this.description = description;
		// Copies the caller's list, so later changes to it do not show here; null gives an empty
		// list, so addParameter never meets null.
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

	@Override
	public String getTagName() {
		return "commandDefinition";
	}

	public String getCommandElement() {
		return command;
	}

	public String getDescriptionElement() {
		return description;
	}

	@Override
	public List<XMLBean> getChildren() {
		// A new list on each call, so changing it leaves the parameters untouched.
		return new ArrayList<XMLBean>(parameters);
	}
}
